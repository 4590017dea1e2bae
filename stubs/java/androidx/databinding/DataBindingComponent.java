/*
 * What the data-binding compiler would generate for the app module as androidx.databinding.DataBindingComponent.
 * Hand-written because the build does not run the data-binding compiler; databinding-runtime 9.0.0 refers to this
 * interface but does not ship it. The app declares no binding adapters that need an instance, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
