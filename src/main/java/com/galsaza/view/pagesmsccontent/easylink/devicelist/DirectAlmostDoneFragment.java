/*
 * Progress page for direct device setup that moves a device onto a router and then finds it again
 * from the phone. Creating the view starts a spinner and connectAp, which sends the chosen access
 * point and password held by LinkDeviceAddActivity to the current device's IP. On success, after 3
 * s, connectRouterFromPhone starts a WifiSwitch for the same network. If the device comes online,
 * the activity moves to the success step; on timeout the page waits 10 s and tries a direct
 * ConnectManager connection. A failed device call or a failed or rejected connection shows
 * LINK_DIRECT_CONNECT_FAILED, and Cancel drops pending handler work and returns to device
 * selection.
 */
package com.galsaza.view.pagesmsccontent.easylink.devicelist;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.action.DeviceConnector;
import com.galsaza.app.WAApplication;
import com.galsaza.wifi.WifiHelper;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.utils.ConnectManager;
import com.galsaza.utils.WifiSwitch;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import app.theme.ThemeColors;

import java.util.Timer;

public class DirectAlmostDoneFragment extends BaseLinkFragment {
    
    RelativeLayout hintLayout;
    ImageView iconView;
    ImageView animView;
    private View rootView = null;
    private Activity activity;

    private TextView cancelView;

    private TextView label0View;
    private TextView label1View;
    private TextView tipView;

    
    /**
     * Created in onCreate and used by connectSelf for the last direct connection attempt.
     */
    private ConnectManager connectManager;
    private WifiHelper wifiHelper;
    
    /**
     * Cancelled on Cancel and in onDestroy; both paths check it for null first.
     */
    private Timer retryTimer;
    
    

    Resources resources = WAApplication.instance.getResources();
    /**
     * Main-looper handler that carries the delayed steps of the flow (3 s, 1 s and 10 s), so
     * clearing its queue is how pending steps are dropped.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Both helpers are built from the activity in onCreate, before onCreateView runs.
		this.connectManager = new ConnectManager( this.getActivity() );
		this.wifiHelper = new WifiHelper( this.getActivity() );
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and reused, but onCreateView still reruns initViews, so each
        // view creation starts a new spinner and a new connect attempt.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }
        
        // Cached for callbacks that post back to the UI thread with runOnUiThread.
        activity = this.getActivity();
       
        initViews();
        bindListeners();
        setLabels();
        
        return rootView;
    }

    @SuppressWarnings("deprecation")
    public void initViews()
    {
    	this.hintLayout = (RelativeLayout)this.rootView.findViewById(R.id.vrelayout_hint);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.iv_icon);
        this.label0View = (TextView)this.rootView.findViewById(R.id.tv_label0);
        this.label1View = (TextView)this.rootView.findViewById(R.id.tv_label1);
        this.tipView = (TextView)this.rootView.findViewById(R.id.connect_tip);
        this.cancelView = (TextView)this.rootView.findViewById(R.id.tv_cancel);
        this.animView =  (ImageView)this.rootView.findViewById(R.id.anim_load);
        
        // Back and Next are hidden, so the page is left only through Cancel or a step change
        // driven by the connect results.
        showBackButton(this.rootView, false);
        showNextButton(this.rootView, false);
        this.setPageTitle(this.rootView, ResourceUtils.getString("adddevice_almost_done").toUpperCase());
        
        this.cancelView.setText(ResourceUtils.getString("adddevice_Cancel"));
        
        // Starting the spinner also starts the connection, so the flow begins as soon as the views
        // exist.
        startSpinner();
    }

    public void bindListeners()
    {
    	this.cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Cancel first stops the timer, then removes the delayed handler steps so none
				// fire later, and only then runs onCancelled and switches step.
				if(retryTimer != null)
					retryTimer.cancel();
				uiHandler.removeCallbacksAndMessages(null);
				
				onCancelled();
				
				// The fragment may already be detached, so without an activity the step change is
				// skipped.
				if(getActivity() != null)
				{
					((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_SELECT_DEVICE);
				}
			}
		});
    }

    public void setLabels()
    {
    	applyTheme();
        TextUtil.setText(label0View, ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"), 0);
        TextUtil.setText(tipView, ResourceUtils.getString("adddevice_Connecting___"), 0);
        TextUtil.setText(label1View, ResourceUtils.getString(""), 0);
    }
    
    private void applyTheme()
    {
    	// The null checks let the remaining views be themed when one of them is missing from the
    	// layout.
    	if(label0View != null)
    		this.label0View.setTextColor(ThemeColors.hintTextColor);
    	
    	if(tipView != null)
    		this.tipView.setTextColor(ThemeColors.listHighlightColor);
    	
    	if(label1View != null)
    		this.label1View.setTextColor(ThemeColors.hintTextColor);
    	
    	if(cancelView != null)
    	{
    		cancelView.setTextColor(ThemeColors.iconTintColor);
    		
    		Drawable cancelBg = WAApplication.instance.getResources().getDrawable(
    				R.drawable.btn_background);
    		// The drawable is wrapped before tinting, and the tinted result replaces the
    		// background only when the wrap returns non-null.
    		cancelBg = ResourceUtils.wrapDrawable(cancelBg);
    		
    		if (cancelBg != null)
    		{
    			cancelBg = ResourceUtils.tintDrawable(cancelBg, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));
    			this.cancelView.setBackground(cancelBg);
    		}
    	}
    	
    	// The header gets a solid itemBgColor and the title gets titleTextColor.
    	this.setHeaderBackground(rootView, new ColorDrawable(ThemeColors.itemBgColor));
    	this.setTitleColor(this.rootView, ThemeColors.titleTextColor);
    }
    
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	
        uiHandler.removeCallbacks(emptyTask);
    }
    
    Runnable emptyTask = new Runnable() {
        
        @Override
        public void run() {
            
        }
    };
    
    private void startSpinner()
    {
    	// The spinner makes a full turn about the view's centre (0.5, 0.5 relative to itself)
    	// every 3000 ms. The linear interpolator keeps the speed constant, and the repeat count of
    	// Integer.MAX_VALUE keeps it turning for the life of the page.
    	RotateAnimation rotate = new RotateAnimation(0,360,  
                Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF,  
                0.5f);
        rotate.setRepeatMode(RotateAnimation.INFINITE);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setDuration(3000);
        
        LinearInterpolator lir = new LinearInterpolator();  
        rotate.setInterpolator(lir); 
        
        animView.startAnimation(rotate); 
        
        // The target network is the static LinkDeviceAddActivity.apInfo and the password is the
        // one the activity holds, so the host must be a LinkDeviceAddActivity here.
        connectAp(LinkDeviceAddActivity.apInfo, ((LinkDeviceAddActivity)getActivity()).currentPassword);
    }
    
    /**
     * Listener for the last ConnectManager attempt started by connectSelf. A failure or rejection
     * resets pwdVisible and, if the fragment still has an activity, moves to the connect-failed
     * step.
     */
    private ConnectManager.ConnectListener directLinkCallback = new ConnectManager.ConnectListener() {

		@Override
		public void onConnectFailed(DeviceInfo device) 
		{
			LinkDeviceAddActivity.pwdVisible=false;
			if(getActivity() != null)
			{
				((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
			}
		}

		@Override
		public void onConnected(DeviceInfo device)
		{
			if(getActivity() != null)
			{
				Log.i("DIRECT-LINK", " FragDirectAlmostDone  connectSelfHandler  connected: "+device.connected);
				LinkDeviceAddActivity.pwdVisible=false;
				((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
			}
		}

		@Override
		public void onConnectRejected(DeviceInfo device)
		{
			Log.i("DIRECT-LINK", " FragDirectAlmostDone  connectSelfHandler  connectRejected");
			LinkDeviceAddActivity.pwdVisible=false;
			if(getActivity() != null)
			{
				((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
			}
		}
    	
    };

    
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		if(this.retryTimer != null)
			this.retryTimer.cancel();
	}


    /**
     * First step: tells the device at currentDevice.ip to join ap with password. Success schedules
     * the phone-side check 3 s later on uiHandler, while failure returns to the UI thread and
     * shows the connect-failed step.
     */
    private void connectAp(final ApInfo ap, final String password) {

        Log.i("DIRECT-LINK", " FragDirectAlmostDone  connectAp--- deviceName "+ WAApplication.instance.currentDevice.name +", apitemSSID = "+ap.ssid);

        DeviceConnector.connectAp(WAApplication.instance.currentDevice.ip, ap, password, new EmptyCallback() {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                Log.i("DIRECT-LINK", " FragDirectAlmostDone  ApcliConfigAction.connectAp onSuccess");
                // Cancelled meanwhile: the page is no longer added.
                if(!isAdded())
                    return;

                uiHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        connectRouterFromPhone(WAApplication.instance.currentDevice.uuid, ap, password);
                    }
                }, 3000);

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Log.i("DIRECT-LINK", " FragDirectAlmostDone  ApcliConfigAction.connectAp onFailure");
                // The step change is posted to the UI thread, and it is skipped if the fragment no
                // longer has an activity.
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        LinkDeviceAddActivity.pwdVisible=false;
                        if(getActivity() != null)
                            ((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_FAILED);
                        
                        
                    }
                });

            }
        });
    }
    
    /**
     * Second step: WifiSwitch receives the device uuid, the SSID decoded with ByteEncoder and the
     * password. It reports through the listener either that the device came online or that the
     * wait timed out.
     */
    private void connectRouterFromPhone(String deviceId, ApInfo ap, String pwd) {

        String SSID=ByteEncoder.decode(ap.ssid);
        Log.i("DIRECT-LINK", " FragDirectAlmostDone  phoneConnectRouter--- apitemSSID = "+SSID);
        
        WifiSwitch.SwitchListener listener = new WifiSwitch.SwitchListener()
        {
			@Override
			public void onDeviceOnline(final DeviceInfo device)
			{
				// The success step is posted 1 s later and applied only while the fragment is
				// attached to a LinkDeviceAddActivity.
				uiHandler.postDelayed( new Runnable() 
				{
					@Override
					public void run() 
					{
						Log.i("DIRECT-LINK", " FragDirectAlmostDone  phoneConnectRouter--- onSuccess device = "+device.connected);
						
						if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity)
						{
							((LinkDeviceAddActivity)getActivity()).setTempName(pwd);
			                ((LinkDeviceAddActivity)getActivity()).setCurrentDeviceInfo(device);
			                // This is the only place in the class that sets pwdVisible to true.
			                LinkDeviceAddActivity.pwdVisible=true;
			                ((LinkDeviceAddActivity)getActivity()).showStep(LinkStep.LINK_DIRECT_CONNECT_SUCCESS);
			                
			                uiHandler.removeCallbacks( this );
						}
					}
				}, 1000);
			}

			@Override
			public void onTimeout() 
			{
				Log.i("DIRECT-LINK", " FragDirectAlmostDone  phoneConnectRouter--- onFailed");
				
				// A timeout waits a further 10 s and then falls back to connecting directly
				// through connectSelf.
				uiHandler.postDelayed( new Runnable() 
				{
					@Override
					public void run() 
					{
						Log.i("DIRECT-LINK", " FragDirectAlmostDone  phoneConnectRouter--- onFailed connectSelf");
						connectSelf();
					}
				}, 10000);
			}
        };
        
        // The switch is built with the application context, so it does not hold this fragment's
        // activity.
        WifiSwitch max = new WifiSwitch(WAApplication.instance, deviceId, SSID, pwd, listener);
        max.start();
    }

    private void connectSelf() {
        
        // The work is posted to the UI thread and skipped once the fragment is detached, for
        // example after Cancel, so a late timeout does not start a connection.
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                if(getActivity()!=null && isAdded())
                {
                    DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
                    String deviceName = ResourceUtils.getString("adddevice_Connect_to_Network")+"\n"+deviceInfo.name+", "+ResourceUtils.getString("content_Please_wait");
                    
                    // Auto-retry is turned off and directLinkCallback is set before connectTo, so
                    // the listener is in place when the result arrives.
                    connectManager.setAutoRetry(false);
                    connectManager.setListener( directLinkCallback );
                    connectManager.connectTo( deviceInfo );
                    // Once the direct attempt starts, any delayed steps still queued on uiHandler
                    // are dropped.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.removeCallbacks(emptyTask);
                }
            }
        });
    }
        
}
