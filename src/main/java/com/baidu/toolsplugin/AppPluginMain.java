/*
 * Hosts a task-list plugin inside a navigation app. The framework calls init to register event
 * codes, onCreate to build a portrait list and a landscape horizontal list over one shared task
 * list, and onEvent to feed GPS, sensor, NMEA and route data into AppDataCollector while a
 * recording task runs. A quick action or a tapped task first checks for a volunteer session, then
 * picks an HTTP action by the task's stage (relate, upload, cancel, close), and those actions'
 * listeners move the task on. Every list change goes through notifyMyTaskListUpdate, which makes
 * mHandler sort and redraw the visible list and write the list to cache; orientation and style are
 * stored, then applied on the handler's thread and again by getView.
 */
package com.baidu.toolsplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navi.pluginframework.IPluginAccessible;
import com.baidu.navi.pluginframework.IPluginFramework;
import com.baidu.navi.pluginframework.base.IPlugin;
import com.baidu.navi.pluginframework.base.PluginDownloadedContext;
import com.baidu.navi.pluginframework.datastruct.ContextEventData;
import com.baidu.navi.pluginframework.datastruct.GPSLocationEventData;
import com.baidu.navi.pluginframework.datastruct.GPSStatusEventData;
import com.baidu.navi.pluginframework.datastruct.NavigatorEventData;
import com.baidu.navi.pluginframework.datastruct.NmeaEventData;
import com.baidu.navi.pluginframework.datastruct.OrientationEventData;
import com.baidu.navi.pluginframework.datastruct.RoutePlanEventData;
import com.baidu.navi.pluginframework.datastruct.SensorEventData;
import com.baidu.navi.pluginframework.datastruct.StyleEventData;
import com.baidu.navi.view.HorizontalListView;
import com.baidu.navisdk.comapi.voicecommand.BNVoiceCommandController;
import com.baidu.test.tools.AppCacheManager;
import com.baidu.test.tools.AppDataCenter;
import com.baidu.test.tools.AppDataCollector;
import com.baidu.test.tools.AppHTTPManager;
import com.baidu.test.tools.base.HTTPRequestAction.HTTPResponseListener;
import com.baidu.test.tools.data.AppUserSession;
import com.baidu.test.tools.data.BaseTaskInfo;
import com.baidu.test.tools.data.FixedTask;
import com.baidu.test.tools.data.TaskBundle;
import com.baidu.test.tools.data.TaskDataUploadSession;
import com.baidu.test.tools.net.HTTPCheckVolunteerAction;
import com.baidu.test.tools.net.HTTPCreateVolunteerTaskAction;
import com.baidu.test.tools.net.HTTPFinishTaskAction;
import com.baidu.test.tools.net.TaskUploadManager;
import com.baidu.test.tools.net.TaskUploadManager.OnTaskUploadStatusUpdate;
import com.baidu.test.tools.ui.CameraViewDialog;
import com.baidu.test.tools.ui.CaptureViewDialog;
import com.baidu.test.tools.ui.OnQuickActionListener;
import com.baidu.test.tools.utils.Utils;
import com.baidu.toolsplugin.adapter.AppPluginTaskHorizontalListAdapter;
import com.baidu.toolsplugin.adapter.AppPluginTaskListAdapter;
import com.baidu.toolsplugin.ui.AudioViewDialog;
import com.baidu.toolsplugin.ui.AudioViewDialog.AudoFinishCallBack;
import com.baidu.toolsplugin.utils.JarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Both adapters wrap the same mMyTasksList, so any add, remove or sort shows up in whichever list
 * is visible once its adapter is notified.
 */
public class AppPluginMain implements IPlugin
{
    /**
     * Kept from init; its mID becomes mPluginId and it is handed to JarUtils so layouts and
     * strings resolve from the plugin's own resources.
     */
    private PluginDownloadedContext mPluginContext;

    /**
     * Host framework, used to register events, read the application context and send statistics.
     */
    private IPluginFramework mPluginFramework;

    /**
     * Application context of the host, passed with mPluginContext to JarUtils.setAsJar.
     */
    private Context mParentContext;

    /** 插件入口UI对象 */
    private View mMainLayout;
    /**
     * Portrait list; shown by doUpdateOrientation when the orientation is not landscape.
     */
    private ListView mMyTasksListView;
    /**
     * Shared empty view for both lists, recoloured by doUpdateStyle.
     */
    private TextView mEmptyText;
    /**
     * Wrapper around the horizontal list; its visibility, not the list's own, is what landscape
     * mode toggles and what isShown checks.
     */
    private View mHorizontalListViewContainer;
    private HorizontalListView mMyTasksHorizontalListView;

    /** 我的任务列表适配对象 */
    private AppPluginTaskListAdapter mMyTaskAdapter;
    private AppPluginTaskHorizontalListAdapter mMyTaskHorizontalAdapter;

    /** 我的任务列表数据 */
    private List<BaseTaskInfo> mMyTasksList;

    /** 通知主线程马上更新我的任务列表 */
    public static final int NOTIFY_MYTASKLIST_UPDATE = 1;
    /**
     * Handler message whose obj is a String to show as a short Toast.
     */
    public static final int MSG_SHOW_MESSAGE = 2;

    /**
     * Id given to registerEvent; stays 0 when init gets a null context.
     */
    private int mPluginId;
    /**
     * Activity used for dialogs and toasts; set in onCreate, or from a context event if onCreate
     * has not run yet.
     */
    private Activity mContext;

    public AppPluginMain()
    {
        // Created here rather than in onCreate so tasks added by route-plan events before the UI
        // exists have a list to go into.
        mMyTasksList = new ArrayList<BaseTaskInfo>();

        // Day style until a style event says otherwise; getView applies it.
        isDayStyle = true;
    }

    @Override
    public void onCreate(Activity activity)
    {
        // Inflation goes through JarUtils so R ids resolve from the plugin's resources, which
        // needs init to have run first.
        mContext = activity;
        /** init views */
        mMainLayout = JarUtils.inflate(mContext, R.layout.app_frag_main, null);
        mMyTasksListView = (ListView)mMainLayout.findViewById(R.id.app_task_listview);
        mHorizontalListViewContainer = mMainLayout.findViewById(R.id.app_horizontallistview_container);
        mMyTasksHorizontalListView = (HorizontalListView)mMainLayout.findViewById(R.id.app_task_horiontallistview);
        mEmptyText = (TextView)mMainLayout.findViewById(R.id.app_empty_text);
        /** init task list */
        if (!mMyTasksList.isEmpty()) mMyTasksList.clear();
        // The list starts from the cached tasks, so tasks survive between sessions; it is cleared
        // first so a second onCreate does not duplicate them.
        mMyTasksList.addAll(AppCacheManager.readCachedVolunteerTasks());
        /** init adapter */
        mMyTaskAdapter = new AppPluginTaskListAdapter(mContext, mMyTasksList);
        mMyTaskAdapter.setOnQuickActionListener(mMyTaskListQuickAction);
        mMyTasksListView.setAdapter(mMyTaskAdapter);
        // The same listeners serve both lists, so actions behave the same in portrait and
        // landscape.
        mMyTasksListView.setOnItemClickListener(mMyTaskListItemClick);
        /** init horizontal adapter */
        mMyTaskHorizontalAdapter = new AppPluginTaskHorizontalListAdapter(mContext, mMyTasksList);
        mMyTaskHorizontalAdapter.setOnQuickActionListener(mMyTaskListQuickAction);
        mMyTasksHorizontalListView.setAdapter(mMyTaskHorizontalAdapter);
        mMyTasksHorizontalListView.setOnItemClickListener(mMyTaskListItemClick);

        // Setting the same empty view on both lists lets whichever list is active show the
        // placeholder when no tasks exist.
        mMyTasksListView.setEmptyView(mEmptyText);
        mMyTasksHorizontalListView.setEmptyView(mEmptyText);

        // Both lists start hidden; getView reveals the right one through doUpdateOrientation.
        mMyTasksListView.setVisibility(View.GONE);
        mHorizontalListViewContainer.setVisibility(View.GONE);
    }

    @Override
    public View getView()
    {
        // Orientation and style events may arrive before the layout exists, when the doUpdate
        // methods skip the views; reapplying the stored values here brings the view up to date
        // each time it is handed out.
        doUpdateOrientation(mOrientation);
        doUpdateStyle(isDayStyle);
        return mMainLayout;
    }

    @Override
    public void onResume()
    {
        AppDataCenter.clean();
        // Points AppHTTPManager at the task server before any relate, upload or close request
        // runs.
        AppHTTPManager.getInstance().setServer("http://tasks.example/navi_task/");
        // Prunes finished or invalid tasks and resets stages, since an upload or close left in
        // progress has to start again from its base stage.
        removeInvalidatedTaskFromList();
    }

    @Override
    public boolean onDestroy()
    {
        return false;
    }

    @Override
    public void init(PluginDownloadedContext context, IPluginFramework controller)
    {
        // A null context leaves mPluginContext as it was and mPluginId at its last value, but the
        // rest of init still runs.
        if (context != null)
        {
            mPluginContext = context;
            mPluginId = mPluginContext.mID;
        }

        mPluginFramework = controller;
        mParentContext = mPluginFramework.getApplicationContext();

        // Must run before onCreate, since later layout and string lookups go through JarUtils.
        JarUtils.setAsJar(mPluginContext, mParentContext);

        // 注册所需的事件处理
        List<Integer> typeArray = new ArrayList<Integer>();
        // Each code registered here has a matching case in onEvent; a code added to one place
        // needs the other too.
        typeArray.add(10002);
        typeArray.add(10001);
        typeArray.add(10004);
        typeArray.add(10003);
        typeArray.add(10007);
        typeArray.add(20005);
        typeArray.add(20003);
        typeArray.add(10005);
        typeArray.add(20001);
        typeArray.add(20002);
        typeArray.add(10009);
        typeArray.add(10010);
        typeArray.add(10011);

        mPluginFramework.registerEvent(mPluginId, typeArray);
    }

    @Override
    public void exit()
    {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onEvent(int type, Map<String, IPluginAccessible> dataMaps)
    {
        // Data events are forwarded only while AppDataCollector is initialised, meaning a
        // recording task is running; the dialog events also open only then. The context,
        // orientation and style events work at any time.
        switch (type)
        {
        case 10002:
            if (AppDataCollector.getInstance().isInit())
            {
                GPSStatusEventData gpsStatusData = (GPSStatusEventData) dataMaps.get("navi.gps.status");
                AppDataCollector.getInstance().collectGPSStatusRecord(gpsStatusData);
            }
            break;
        case 10001:
            if (AppDataCollector.getInstance().isInit())
            {
                GPSLocationEventData gpsLocData = (GPSLocationEventData) dataMaps.get("navi.gps.location");
                AppDataCollector.getInstance().collectGPSRecord(gpsLocData);
            }
            break;
        case 10004:
            if (AppDataCollector.getInstance().isInit())
            {
                SensorEventData sensorData = (SensorEventData) dataMaps.get("navi.sensor");
                AppDataCollector.getInstance().collectSensorRecord(sensorData);
            }
            break;
        case 10003:
            if (AppDataCollector.getInstance().isInit())
            {
                NmeaEventData nmeaData = (NmeaEventData) dataMaps.get("navi.nmea");
                AppDataCollector.getInstance().collectNmeaRecord(nmeaData);
            }
            break;
        // The audio dialog is built once and reused; its callback restarts speech recognition when
        // it finishes.
        case 20003:
            if (AppDataCollector.getInstance().isInit())
            {
                if (mAudio == null)
                {
                    mAudio = new AudioViewDialog(mContext);
                    mAudio.SetCallBack(mAudiCallBack);
                }
                mAudio.showAudioView();
            }
            break;
        case 20005:
            if (AppDataCollector.getInstance().isInit())
            {
                if (mCamera == null)
                {
                    mCamera = new CameraViewDialog(mContext);
                }
                mCamera.showCameraView();
            }
            break;
        case 10005:
            if (AppDataCollector.getInstance().isInit())
            {
                if (mCapture == null)
                {
                    mCapture = new CaptureViewDialog(mContext);
                }
                mCapture.showCaptureView();
            }
            break;
        case 10007:
            if (AppDataCollector.getInstance().isInit())
            {
                NavigatorEventData naviData = (NavigatorEventData) dataMaps.get("navi.navigator");
                AppDataCollector.getInstance().collectRouteRecord(naviData);
            }
            break;
        // Starts recording only if none is running, so a repeated route-plan event cannot start a
        // second task. The new task goes to the top of the list and is observed so its changes
        // refresh the list before the collector is initialised with it.
        case 20001:
            if (!AppDataCollector.getInstance().isInit())
            {
                RoutePlanEventData rpData = (RoutePlanEventData) dataMaps.get("navi.routeplan.taskinfo");
                FixedTask task = AppDataCollector.getInstance().createTask(rpData);
                addTask2MyTaskList(task);
                task.addObserver(mRunningTaskObserver);
                AppDataCollector.getInstance().init(task);
            }
            break;
        // Ends recording: commits the collected data, stops observing the task, removes it from
        // the list if FixedTask.isValid rejects it, then clears the collector with init(null) so
        // the next route-plan event can start a new task.
        case 20002:
            if (AppDataCollector.getInstance().isInit())
            {
                AppDataCollector.getInstance().commite();
                FixedTask task = AppDataCollector.getInstance().getRunningTask();
                task.deleteObserver(mRunningTaskObserver);
                if (!task.isValid()) removeTask4MyTaskList(task);
                AppDataCollector.getInstance().init(null);
            }
            break;
        case 10009:
            ContextEventData ctxData = (ContextEventData) dataMaps.get("navi.context");
            // Only fills in mContext if onCreate has not set it, so the onCreate Activity is kept.
            if (mContext == null) mContext = ctxData.mContext;
            break;
        case 10010:
            OrientationEventData ortData = (OrientationEventData) dataMaps.get("navi.orientation");
            updateOrientation(ortData.mOrientation);
            break;
        case 10011:
            StyleEventData styData = (StyleEventData) dataMaps.get("navi.style");
            updateStyle(styData.mDayStyle);
            break;
        default:
            break;
        }
    }

    /**
     * Inserts a newly recorded task at the head of the list and saves the list.
     */
    private void addTask2MyTaskList(FixedTask task)
    {
        // With no layout, onCreate has not loaded the cache yet, so it is loaded here first;
        // otherwise the list written back to cache would hold only the new task.
        if (mMainLayout == null)
        {
            if (!mMyTasksList.isEmpty()) mMyTasksList.clear();
            mMyTasksList.addAll(AppCacheManager.readCachedVolunteerTasks());
        }
        mMyTasksList.add(0, task); // 放到最前
        notifyMyTaskListUpdate("");
    }

    /**
     * Removes and saves only when the task is present, so removing an unknown task does no work
     * and writes nothing.
     */
    private void removeTask4MyTaskList(FixedTask task)
    {
        if (mMyTasksList.contains(task))
        {
            mMyTasksList.remove(task);
            notifyMyTaskListUpdate("");
        }
    }

    /**
     * Stage 1: registers a task that has no valid server id yet; only one such request runs at a
     * time, and a second tap while busy just shows a message.
     */
    private void excuteRelateAction(FixedTask task)
    {
        if (mRelateAction != null && mRelateAction.isRunning())
            showMessage(getString(R.string.err_relatingtask));
        else if (!Utils.isValid(task.mID) && task.mStage == 1)
        {
            mRelateAction = new HTTPCreateVolunteerTaskAction(task, mRelateActionListener);
            mRelateAction.excute();
        }
    }

    /**
     * Stage 2: the upload manager is made and its listener registered only once, so listeners
     * never stack up; only tasks with a valid id in stage 2 are submitted.
     */
    private void excuteUploadAction(FixedTask task)
    {
        if (mUploadManager == null)
        {
            mUploadManager = new TaskUploadManager();
            mUploadManager.registerOnTaskStatusUpdate(mUploadActionListener);
        }
        if (Utils.isValid(task.mID) && task.mStage == 2) mUploadManager.submit(task);
    }

    /**
     * Stage 3: asks for confirmation, then aborts the task's running upload; with no manager yet
     * there is nothing to abort, so confirming does nothing.
     */
    private void excuteCancelAction(FixedTask task)
    {
        if (task.mStage == 3)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.msg_canceltask));
            builder.setMessage(task.getDetails());
            // 添加AlertDialog.Builder对象的setPositiveButton()方法
            builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (mUploadManager != null) mUploadManager.abort(task);
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Stage 4: asks the server to finish a task that has a valid id; while an earlier close
     * request runs, the user gets a busy message instead.
     */
    private void excuteCloseAction(FixedTask task)
    {
        if (mCloseAction != null && mCloseAction.isRunning())
            mHandler.post(new Runnable() {@Override public void run()
            {
                showMessage(getString(R.string.err_closingtask));
            }});
        else if (Utils.isValid(task.mID) && task.mStage == 4)
        {
            mCloseAction = new HTTPFinishTaskAction(task, mCloseActionListener);
            mCloseAction.excute();
        }
    }

    /**
     * Single path for list changes. The redraw message is sent only after onCreate has built both
     * adapters, but the cache write is always posted, so changes made before the UI exists are
     * still saved. A msg that passes Utils.isValid is shown as a toast after the redraw.
     */
    private void notifyMyTaskListUpdate(String msg)
    {
        if (mMyTaskAdapter != null && mMyTaskHorizontalAdapter != null)
        {
            // The text rides in message.obj so handleMessage can show it after the sort and
            // refresh.
            Message message = mHandler.obtainMessage(NOTIFY_MYTASKLIST_UPDATE);
            message.obj = msg;
            mHandler.sendMessage(message);
        }
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Writing through the handler puts it after the redraw message sent just before,
                // on the handler's thread.
                AppCacheManager.writeCache("vtasklist", mMyTasksList);
            }
        });
    }

    /**
     * Can be called from any thread: the text goes through mHandler and is shown by
     * showMessageInMainThread; a null text is dropped.
     */
    private void showMessage(String msg)
    {
        if (mHandler != null && msg != null)
        {
            Message message = mHandler.obtainMessage(MSG_SHOW_MESSAGE, msg);
            message.sendToTarget();
        }
    }

    private void showMessageInMainThread(String msg)
    {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads from the plugin's resources via JarUtils and returns "" in place of any string that
     * fails Utils.isValid, so callers never format or show a null.
     */
    private String getString(int resid)
    {
        String reStr = JarUtils.getResources().getString(resid);
        if (!Utils.isValid(reStr)) reStr = "";
        return reStr;
    }

    private CaptureViewDialog mCapture;

    private CameraViewDialog mCamera;

    private AudioViewDialog mAudio;

    /**
     * When the audio dialog finishes, restarts voice-command recognition unless it is already
     * running.
     */
    private AudoFinishCallBack mAudiCallBack = new AudoFinishCallBack(){

        @Override
        public void onFinish()
        {
            if (!BNVoiceCommandController.getInstance().isStarted())
                BNVoiceCommandController.getInstance().startASR();
        }};

    /**
     * Made with the no-argument constructor, so messages and posted runnables run on the looper of
     * the thread that builds this plugin. Every view change and the cache write go through it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case NOTIFY_MYTASKLIST_UPDATE:
                // Sorting happens here, not where the list changes, so tasks are put in order just
                // before the redraw.
                Collections.sort(mMyTasksList, mComparator);
                // Only the visible list's adapter is notified; the hidden one refreshes when
                // doUpdateOrientation switches to it.
                if (mMyTasksListView.isShown())
                    mMyTaskAdapter.notifyDataSetChanged();
                else if (mHorizontalListViewContainer.isShown()) mMyTaskHorizontalAdapter.notifyDataSetChanged();
                break;
            case MSG_SHOW_MESSAGE:
                if ( msg.obj instanceof String) {
	                String info = (String)msg.obj;
	                if (info != null) {
	                    showMessageInMainThread(info);
	                }
                }
                // Returns early so a toast message never reaches the re-post below and cannot
                // loop.
                return;
            default:
                break;
            }
            // Reached only for the list update: its text goes back out as a MSG_SHOW_MESSAGE
            // toast.
            String msgStr = (String) msg.obj;
            if (Utils.isValid(msgStr)) showMessage(msgStr);
        }
    };

    /**
     * Entry point for every task action, from the row button, the detail dialog and the HTTP
     * listeners; takes the task's index in mMyTasksList.
     */
    private OnQuickActionListener mMyTaskListQuickAction = new OnQuickActionListener()
    {
        @Override
        public void OnQuickAction(int position)
        {
            // With no user session, the volunteer check runs first and carries the position, and
            // its success callback calls this method again with it.
            if (!isValidatedUser())
                excuteCheckVolunteerAction(position);
            else
            {
                BaseTaskInfo info = mMyTasksList.get(position);
                if (info instanceof FixedTask)
                {
                    FixedTask task = (FixedTask) info;
                    // 按任务阶段执行：1 关联，2 上传，3 取消上传，4 关闭
                    if (task.mStage == 1)
                        excuteRelateAction(task);
                    else if (task.mStage == 2)
                    {
                    	// Logs a statistics event with BSTATI_TEST_UPLOAD before the upload
                    	// starts.
                    	mPluginFramework.statistics(BSTATI_TEST_UPLOAD);
                        excuteUploadAction(task);
                    }
                    else if (task.mStage == 3)
                        excuteCancelAction(task);
                    else if (task.mStage == 4)
                        excuteCloseAction(task);
                    else
                        showMessage(getString(R.string.err_invalidateopt));
                }
            }
        }
    };

    /**
     * Shows a task's details and, when the task offers an action, a button that runs the quick
     * action for it.
     */
    private OnItemClickListener mMyTaskListItemClick = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Turns the adapter position into a list index by removing header rows.
            position -= mMyTasksListView.getHeaderViewsCount();

            final BaseTaskInfo obj = (BaseTaskInfo) mMyTaskAdapter.getItem(position);

            // 创建一个AlertDialog.Builder对象
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The dialog text and button label come from the task itself, so each task type
            // decides what it shows.
            builder.setMessage(obj.getDetails());

            String action = obj.getAction();
            if (Utils.isValid(action))
                // 添加AlertDialog.Builder对象的setPositiveButton()方法
                builder.setPositiveButton(action, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The position is looked up again when the button is pressed, because
                        // sorting may have moved the task since the row was tapped. A task that was
                        // dropped from the list meanwhile has no position and gets no action.
                        int position = mMyTasksList.indexOf(obj);
                        if (position >= 0) mMyTaskListQuickAction.OnQuickAction(position);
                    }
                });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            // 创建AlertDialog对象
            builder.setCancelable(false);
            builder.create().show();
        }
    };

    /**
     * Latest relate request, kept so its task can be found on success and so isRunning can block a
     * second request.
     */
    private HTTPCreateVolunteerTaskAction mRelateAction;

    @SuppressWarnings("deprecation")
	private HTTPResponseListener mRelateActionListener = new HTTPResponseListener()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            // The task is read from the request, not from a position, because the list may have
            // been reordered while the request ran.
            FixedTask task = mRelateAction.mTask;
            if (mMyTasksList.contains(task))
            {
                // Merges the server reply into the task; the task is then saved and acted on
                // again, so whatever stage update leaves it in is handled right away.
                task.update(result);

                notifyMyTaskListUpdate(getString(R.string.msg_relatedtask));

                // The index is looked up now because the sort that the update asked for has not
                // run yet on the handler.
                int position = mMyTasksList.indexOf(task);
                if (mMyTaskListQuickAction != null) mMyTaskListQuickAction.OnQuickAction(position);
            }
            else
                showMessage(getString(R.string.err_unknowntask));
        }

        @Override
        public void onFailure(String errorstr)
        {
            showMessage(getString(R.string.err_network));
        }
    };

    /**
     * Created lazily by excuteUploadAction; its listener reports sessions and tasks back through
     * notifyMyTaskListUpdate.
     */
    private TaskUploadManager mUploadManager;

    private OnTaskUploadStatusUpdate mUploadActionListener = new OnTaskUploadStatusUpdate()
    {

        @Override
        public void notifySessionFinish(TaskDataUploadSession session)
        {
            String file = session.mFile;
            // Keeps only the name after the last '/', e.g. "/data/tasks/a.txt" gives "a.txt"; with
            // no '/', lastIndexOf returns -1 and the whole string stays.
            file = file.substring(file.lastIndexOf("/") + 1);
            notifyMyTaskListUpdate(String.format(getString(R.string.fmt_fileuploaded), file));
        }

        @Override
        public void notifySessionFail(TaskDataUploadSession session, String errorstr)
        {
            String file = session.mFile;
            file = file.substring(file.lastIndexOf("/") + 1);
            notifyMyTaskListUpdate(String.format(getString(R.string.fmt_fileuploadfailed), file));
        }

        @Override
        public void notifyTaskFinish(FixedTask task)
        {
            // A "finished" state makes removeInvalidatedTaskFromList drop the task on the next
            // onResume.
            task.mState = "finished";
            notifyMyTaskListUpdate(String.format(getString(R.string.fmt_taskuploaded), task.mID));

            // If the task is already at the close stage and every data session is done, the close
            // request starts at once without user input.
            if (task.mStage == 4)
                if (task.getFinishCount() == task.mDataSessions.size())
                {
                    int position = mMyTasksList.indexOf(task);
                    if (mMyTaskListQuickAction != null) mMyTaskListQuickAction.OnQuickAction(position);
                }
        }

        @Override
        public void notifyTaskStart(FixedTask task)
        {
            task.mState = "receiving";
            notifyMyTaskListUpdate(String.format(getString(R.string.fmt_taskstartupload), task.mID));
        }

        @Override
        public void notifyTaskCancel(FixedTask task)
        {
            notifyMyTaskListUpdate(String.format(getString(R.string.fmt_taskcancelupload), task.mID));
        }
    };

    /**
     * Latest close request, kept for the same reasons as mRelateAction.
     */
    private HTTPFinishTaskAction mCloseAction;

    private HTTPResponseListener mCloseActionListener = new HTTPResponseListener()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            FixedTask task = mCloseAction.mTask;
            if (mMyTasksList.contains(task))
            {
                // Stage 5 lies past every stage the quick action handles, so later actions on the
                // task get the invalid-operation message.
                task.mStage = 5;

                notifyMyTaskListUpdate(getString(R.string.msg_closedtask));
            }
            else
                showMessage(getString(R.string.err_unknowntask));
        }

        @Override
        public void onFailure(String errorstr)
        {
            showMessage(getString(R.string.err_network));
        }
    };

    /**
     * Puts FixedTask entries before TaskBundle entries, TaskBundles by id ascending ignoring case,
     * and FixedTasks by mReleaseTime descending as strings. E.g. release times "b" and "a" compare
     * as "a".compareToIgnoreCase("b") < 0, so "b" sorts first. Other pairings compare equal.
     */
    private Comparator<BaseTaskInfo> mComparator = new Comparator<BaseTaskInfo>()
    {
        @Override
        public int compare(BaseTaskInfo lhs, BaseTaskInfo rhs)
        {
            int reval = 0;
            if (lhs instanceof FixedTask && rhs instanceof TaskBundle)
                reval = -1;
            else if (lhs instanceof TaskBundle && rhs instanceof FixedTask)
                reval = 1;
            else if (lhs instanceof TaskBundle && rhs instanceof TaskBundle)
                reval = lhs.mID.compareToIgnoreCase(rhs.mID);
            else if (lhs instanceof FixedTask && rhs instanceof FixedTask)
            {
                String lhsKey = ((FixedTask) lhs).mReleaseTime;
                String rhsKey = ((FixedTask) rhs).mReleaseTime;
                reval = rhsKey.compareToIgnoreCase(lhsKey);
            }
            return reval;
        }
    };

    /**
     * Attached only to the task being recorded; any change it reports refreshes and saves the
     * list.
     */
    private Observer mRunningTaskObserver = new Observer()
    {

        @Override
        public void update(Observable observable, Object data)
        {
            notifyMyTaskListUpdate("");
        }
    };

    /**
     * A user counts as checked once a session is stored under "app_user_session" in AppDataCenter.
     */
    private boolean isValidatedUser()
    {
        return AppDataCenter.has("app_user_session");
    }

    /**
     * Only one volunteer check at a time; the position is stored in the request so the success
     * listener can resume the action that triggered it.
     */
    private void excuteCheckVolunteerAction(int position)
    {
        if (mCheckVolunteerAction != null && mCheckVolunteerAction.isRunning())
        {
            showMessage(getString(R.string.err_logining));
            return;
        }
        mCheckVolunteerAction = new HTTPCheckVolunteerAction(position, mCheckVolunteerListener);
        mCheckVolunteerAction.excute();
    }

    private HTTPCheckVolunteerAction mCheckVolunteerAction;
    private HTTPResponseListener mCheckVolunteerListener = new HTTPResponseListener()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            // 保存缓存用户身份
            AppUserSession session = new AppUserSession(mCheckVolunteerAction.mBDUid, "");
            session.mChannel = "baidunavi";
            AppDataCenter.put("app_user_session", session);

            if (mMyTaskListQuickAction != null)
                mMyTaskListQuickAction.OnQuickAction(mCheckVolunteerAction.mPostion);
        }

        @Override
        public void onFailure(String errorstr)
        {
            showMessage(getString(R.string.err_user));
        }
    };
    /**
     * Statistics key sent through mPluginFramework.statistics when an upload is started.
     */
    public static final String BSTATI_TEST_UPLOAD = "10480";

	@Override
	public void onPause() {
	}

	/**
	 * Runs on resume. Collects finished tasks and FixedTasks that fail isValid, then removes them
	 * in one step after the loop, since removing while iterating would break the for-each. Valid
	 * FixedTasks go back to stage 2 if they have a server id, else to stage 1.
	 */
	private void removeInvalidatedTaskFromList() {
		List<BaseTaskInfo> toRemove = new ArrayList<BaseTaskInfo>();
		for(BaseTaskInfo info : mMyTasksList) {
			if("finished".equalsIgnoreCase(info.mState)) {
				toRemove.add(info);
			}
			if(info instanceof FixedTask) {
				FixedTask task = (FixedTask)info;
				if(!task.isValid()) {
					toRemove.add(info);
				}else if(Utils.isValid(task.mID))
					task.mStage = 2;
				else
					task.mStage = 1;
			}
		}
		// The list is saved and redrawn only if something was removed; stage resets alone do not
		// trigger it.
		if(!toRemove.isEmpty()) {
			mMyTasksList.removeAll(toRemove);
			notifyMyTaskListUpdate("");
		}
	}
	
	/**
	 * Last orientation reported by the host, defaulting to portrait until an orientation event
	 * arrives.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Stores the orientation, which can arrive off the UI thread, and applies it through mHandler;
	 * getView uses the stored value if the layout was not ready.
	 */
	private void updateOrientation(int orientation) {
		mOrientation = orientation;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				doUpdateOrientation(mOrientation);
			}
		});
	}

	/**
	 * Landscape shows the horizontal list and any other value shows the vertical one; the newly
	 * visible adapter is then notified so it catches changes made while hidden.
	 */
	private void doUpdateOrientation(int orientation) {
		if(mMainLayout != null){
			if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mMyTasksListView.setVisibility(View.GONE);
				mHorizontalListViewContainer.setVisibility(View.VISIBLE);
			}else{
				mHorizontalListViewContainer.setVisibility(View.GONE);
				mMyTasksListView.setVisibility(View.VISIBLE);
			}
			
			if (mMyTasksListView.isShown())
				mMyTaskAdapter.notifyDataSetChanged();
			else if (mHorizontalListViewContainer.isShown()) 
				mMyTaskHorizontalAdapter.notifyDataSetChanged();
		}
		// The audio dialog, if one was built, is told too, even when the main layout does not
		// exist.
		if(mAudio != null){
			mAudio.onOrientationChanged();
		}
	}

	/**
	 * Last day/night style from the host; true selects the day colours.
	 */
	private boolean isDayStyle;
	/**
	 * Same store-then-post pattern as updateOrientation, so getView can reapply the style later.
	 */
	private void updateStyle(boolean dayStyle) {
		isDayStyle = dayStyle;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				doUpdateStyle(isDayStyle);
			}
		});
	}

	/**
	 * Passes the style to both adapters, since the hidden list must be styled before it is next
	 * shown, then recolours the empty text and redraws the visible list.
	 */
	private void doUpdateStyle(boolean dayStyle) {
		if(mMainLayout != null) {
			mMyTaskAdapter.setStyle(dayStyle);
			mMyTaskHorizontalAdapter.setStyle(dayStyle);
			
			if(dayStyle){
				mEmptyText.setTextColor(Color.parseColor("#7d8487"));
			}else{
				mEmptyText.setTextColor(Color.parseColor("#b2bdc1"));
			}
			
			if (mMyTasksListView.isShown())
				mMyTaskAdapter.notifyDataSetChanged();
			else if (mHorizontalListViewContainer.isShown()) 
				mMyTaskHorizontalAdapter.notifyDataSetChanged();
		}
	}
}
