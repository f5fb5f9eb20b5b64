package app.menu;

/** Stands in for MyApplication in this area's tests until MyApplication compiles. */
public class BaseTestApplication extends BaseApplication {
    @Override
    public Object getDatabase() {
        return null;
    }
}
