/*
 * Maps layout resource ids to their generated data binding classes. A static SparseIntArray turns
 * each R.layout id into a local constant from 1 to 19. getDataBinder switches on that constant,
 * checks the root view's tag against the expected "layout/<name>_0" string and constructs the
 * matching binding. Layouts missing from the table look up as 0 and give a null result.
 * collectDependencies supplies the data binding library's base-adapters mapper, and the View[]
 * overload checks only the tag and returns null on every path.
 */
package com.gartetix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.cts.allbackup.R;

import app.ui.binding.ActBackupSuccessBinding;
import app.ui.binding.ActBrowseFileBindingImpl;
import app.ui.binding.ActBrowseFolderBindingImpl;
import app.ui.binding.ActCalendarBindingImpl;
import app.ui.binding.ActMsgsBindingImpl;
import app.ui.binding.ActSplashBindingImpl;
import app.ui.binding.ActViewBackupsBindingImpl;
import app.ui.binding.AppListBinding;
import app.ui.binding.ArchiveListBinding;
import app.ui.binding.CalendarRowBindingImpl;
import app.ui.binding.CallLogRowBindingImpl;
import app.ui.binding.CallLogsBinding;
import app.ui.binding.DashboardBindingImpl;
import app.ui.binding.DeleteFileBinding;
import app.ui.binding.HomeBinding;
import app.ui.binding.ItemFileBindingImpl;
import app.ui.binding.ItemFolderBindingImpl;
import app.ui.binding.PhoneContactsBinding;
import app.ui.binding.SimContactsBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder treats 0 as a layout this mapper does not own.
     */
    private static final int LAYOUT_ACTCALENDARS = 1;

    private static final int LAYOUT_ACTCALLLOGS = 2;

    private static final int LAYOUT_ACTMSGS = 3;

    private static final int LAYOUT_ACTSPLASH = 4;

    private static final int LAYOUT_ACTIVITYBACKUPSUCCESS = 5;

    private static final int LAYOUT_ACTIVITYBROWSEFILE = 6;

    private static final int LAYOUT_ACTIVITYBROWSEFOLDER = 7;

    private static final int LAYOUT_ACTIVITYDELETEFILE = 8;

    private static final int LAYOUT_ACTIVITYHOME = 9;

    private static final int LAYOUT_ACTIVITYINNERHOME = 10;

    private static final int LAYOUT_ACTIVITYVIEWBACKUPS = 11;

    private static final int LAYOUT_FRAGAPPLIST = 12;

    private static final int LAYOUT_FRAGARCHIEVEDLIST = 13;

    private static final int LAYOUT_FRAGPHNCONTACTS = 14;

    private static final int LAYOUT_FRAGSIMCONTACTS = 15;

    private static final int LAYOUT_ROWCALENDARITEM = 16;

    private static final int LAYOUT_ROWCALLLOGITEM = 17;

    private static final int LAYOUT_ROWFILEITEM = 18;

    private static final int LAYOUT_ROWFOLDERITEM = 19;

    /**
     * The initial capacity of 19 matches the number of put calls below. Adding a layout takes
     * three edits: a new constant, a put here and a case in getDataBinder.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_calendars, LAYOUT_ACTCALENDARS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_call_logs, LAYOUT_ACTCALLLOGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_msgs, LAYOUT_ACTMSGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_splash, LAYOUT_ACTSPLASH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_backup_success, LAYOUT_ACTIVITYBACKUPSUCCESS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_browse_file, LAYOUT_ACTIVITYBROWSEFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_browse_folder, LAYOUT_ACTIVITYBROWSEFOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_delete_file, LAYOUT_ACTIVITYDELETEFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_inner_home, LAYOUT_ACTIVITYINNERHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_view_backups, LAYOUT_ACTIVITYVIEWBACKUPS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_app_list, LAYOUT_FRAGAPPLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_archieved_list, LAYOUT_FRAGARCHIEVEDLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_phn_contacts, LAYOUT_FRAGPHNCONTACTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_sim_contacts, LAYOUT_FRAGSIMCONTACTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_calendar_item, LAYOUT_ROWCALENDARITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_call_log_item, LAYOUT_ROWCALLLOGITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_file_item, LAYOUT_ROWFILEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_folder_item, LAYOUT_ROWFOLDERITEM);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list holds exactly one dependency, the base-adapters mapper, so its capacity is 1.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
        // Example: R.layout.act_msgs looks up 3 and reaches the LAYOUT_ACTMSGS case. An id never
        // put in the table looks up 0, skips the whole block and returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only for registered layouts, so a registered layout whose root view
            // has no tag fails here before any case is tried.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTCALENDARS: {
                    // Tags are compared with equals, so only the exact string passes. For
                    // instance, "layout/act_calendars_1" throws IllegalArgumentException with the
                    // received tag in its message.
                    if("layout/act_calendars_0".equals(tag)) {
                        return new ActCalendarBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for act_calendars is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTCALLLOGS: {
                    if("layout/act_call_logs_0".equals(tag)) {
                        // act_call_logs is bound by CallLogsBinding, whose name differs from the
                        // layout's, so renaming either one means updating this case.
                        return new CallLogsBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for act_call_logs is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTMSGS: {
                    if("layout/act_msgs_0".equals(tag)) {
                        return new ActMsgsBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for act_msgs is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTSPLASH: {
                    if("layout/act_splash_0".equals(tag)) {
                        return new ActSplashBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for act_splash is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBACKUPSUCCESS: {
                    if("layout/activity_backup_success_0".equals(tag)) {
                        // activity_backup_success builds ActBackupSuccessBinding, a class without
                        // the Impl suffix.
                        return new ActBackupSuccessBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_backup_success is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBROWSEFILE: {
                    if("layout/activity_browse_file_0".equals(tag)) {
                        return new ActBrowseFileBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_browse_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBROWSEFOLDER: {
                    if("layout/activity_browse_folder_0".equals(tag)) {
                        return new ActBrowseFolderBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_browse_folder is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYDELETEFILE: {
                    if("layout/activity_delete_file_0".equals(tag)) {
                        // activity_delete_file maps to DeleteFileBinding, so the class name does
                        // not follow the layout name.
                        return new DeleteFileBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_delete_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYHOME: {
                    if("layout/activity_home_0".equals(tag)) {
                        // activity_home maps to HomeBinding.
                        return new HomeBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYINNERHOME: {
                    if("layout/activity_inner_home_0".equals(tag)) {
                        // activity_inner_home is bound by DashboardBindingImpl, not a class named
                        // after the layout, so a search by layout name will not find the binding.
                        return new DashboardBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_inner_home is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYVIEWBACKUPS: {
                    if("layout/activity_view_backups_0".equals(tag)) {
                        return new ActViewBackupsBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_view_backups is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGAPPLIST: {
                    if("layout/frag_app_list_0".equals(tag)) {
                        // frag_app_list is bound by AppListBinding.
                        return new AppListBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for frag_app_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGARCHIEVEDLIST: {
                    if("layout/frag_archieved_list_0".equals(tag)) {
                        // The layout name frag_archieved_list and its tag keep that spelling,
                        // while the class built for it is ArchiveListBinding.
                        return new ArchiveListBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for frag_archieved_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGPHNCONTACTS: {
                    if("layout/frag_phn_contacts_0".equals(tag)) {
                        // frag_phn_contacts maps to PhoneContactsBinding, and frag_sim_contacts
                        // below maps to SimContactsBinding.
                        return new PhoneContactsBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for frag_phn_contacts is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGSIMCONTACTS: {
                    if("layout/frag_sim_contacts_0".equals(tag)) {
                        return new SimContactsBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for frag_sim_contacts is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCALENDARITEM: {
                    if("layout/row_calendar_item_0".equals(tag)) {
                        // Row layouts for list items use the same exact-tag check;
                        // row_calendar_item builds CalendarRowBindingImpl.
                        return new CalendarRowBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for row_calendar_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCALLLOGITEM: {
                    if("layout/row_call_log_item_0".equals(tag)) {
                        // row_call_log_item builds CallLogRowBindingImpl; the file and folder row
                        // cases below build ItemFileBindingImpl and ItemFolderBindingImpl.
                        return new CallLogRowBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for row_call_log_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWFILEITEM: {
                    if("layout/row_file_item_0".equals(tag)) {
                        return new ItemFileBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for row_file_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWFOLDERITEM: {
                    if("layout/row_folder_item_0".equals(tag)) {
                        return new ItemFolderBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for row_folder_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the lookup gave 0, since the table holds only 1 to 19 and every one of
        // those cases either returns or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
        // A null or empty array returns null before the lookup, so no tag is checked.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is examined, and only for registered layouts.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Every path ends in null; the overload's only other effect is the RuntimeException above
        // for an untagged first view.
        return null;
    }
}
