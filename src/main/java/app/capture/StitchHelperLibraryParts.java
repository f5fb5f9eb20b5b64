package app.capture;

import androidx.transition.Transition;

import com.google.android.gms.internal.mlkit_common.zzay;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import zzz.zzdt;

// Library code moved out of StitchHelper (AndroidX transition's ON_CANCEL notification, a Firebase
// encoders field builder, an ML Kit log helper, Firebase Remote Config's activate continuation):
// nothing in the app calls it.
public final class StitchHelperLibraryParts implements Transition.TransitionNotification, SuccessContinuation {
   // Finishes the given field with a tag property and starts a builder for the next field.
   public static FieldDescriptor.Builder buildAndStartNext(int tag, FieldDescriptor.Builder builder, String nextName) {
      zzay property = new zzay();
      property.zza(tag);
      builder.withProperty(property.zzb()).build();
      return FieldDescriptor.builder(nextName);
   }

   public static void logConcatenated(String value, String prefix, String tag) {
      // A null value is appended as the text "null".
      zzdt.zzc(tag, prefix.concat(String.valueOf(value)));
   }

   @Override
   public final void notifyListener(Transition.TransitionListener listener, Transition transition, boolean isReverse) {
      // Every notification is reported as a cancel, whatever isReverse is.
      listener.onTransitionCancel(transition);
   }

   @Override
   public final Task then(Object container) {
      return FirebaseRemoteConfig.d((ConfigContainer)container);
   }
}
