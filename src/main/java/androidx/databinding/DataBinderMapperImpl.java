package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name, which the data-binding compiler generates into
 * each app: it hands the binding work to the app's mapper, com.draroza.screenshot.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.draroza.screenshot.DataBinderMapperImpl());
    }
}
