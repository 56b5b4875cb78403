// Stand-in for AndroidX AppCompat, which no registry reachable here serves: the activities use
// nothing of it beyond android.app.Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
