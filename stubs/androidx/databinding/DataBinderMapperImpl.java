/*
 * Stand-in for the app-level DataBinderMapperImpl that data binding generates: it joins the app
 * module's mapper (com.mibelor.gspace), whose dependencies bring the account module's and the
 * others. The module mappers are named by class, so that a build without one of them still runs.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.mibelor.gspace.DataBinderMapperImpl");
        addMapper("com.galtenor.user.account.DataBinderMapperImpl");
    }
}
