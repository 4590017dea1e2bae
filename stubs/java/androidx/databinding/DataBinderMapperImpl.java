/*
 * What the data-binding compiler would generate for the app module as androidx.databinding.DataBinderMapperImpl.
 * Hand-written because the build does not run the data-binding compiler (the app's binding classes are checked in):
 * DataBindingUtil of databinding-runtime 9.0.0 does `new androidx.databinding.DataBinderMapperImpl()` and looks up
 * every layout through it.
 */
package androidx.databinding;

/**
 * Merges the app's mapper (and, through its collectDependencies, the library mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.quabelor.xmobile.DataBinderMapperImpl());
    }
}
