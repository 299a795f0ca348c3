/*
 * Setup page that asks for a ZIP code for weather updates and sends it to the current device.
 * onCreateView reads the current device from WAApplication and the host activity's intent, then
 * runs initViews and bindListeners. Once the activity exists, loadZipCode asks the device for its
 * weather info and fills the box with any stored zipcode. Submit sends the typed code through
 * DeviceCommands.setWeatherLocation and reports the outcome by toast. After a successful submit,
 * and from Skip, finishIfConnected hands the device to the music content screen and closes the
 * activity; when the intent carries a "zipcode" extra, Back replaces Skip and that hand-off does
 * nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.DeviceTaskManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesmsccontent.ContentPagerState;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AmazonDevice;
import com.galsaza.view.pagesmsccontent.amazon.AmazonLoginParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterZipFragment extends EasyLinkBaseFragment {

	/**
	 * JSON key read from the device's weather reply to prefill the box.
	 */
	private final String zipKey = "zipcode";
	/**
	 * JSON key read from the reply to the set-location command.
	 */
	private final String statusKey = "status";
	/**
	 * Exact reply body the device sends for a command it does not know; it is compared with
	 * equals, so any difference in case or whitespace will not match.
	 */
	private final String unknownCommandText = "unknown command";
	
	/**
	 * Holds the last object parsed by parseJsonField and is overwritten on every parse.
	 */
	private JSONObject json;
	/**
	 * Host activity's intent, captured in onCreateView before initViews reads it.
	 */
	private Intent intent;
	
	private EditText zipEdit = null;
	private Button submitButton = null;
	private Button skipButton = null;
	private Button backButton;
	/**
	 * Latest text of zipEdit, refreshed on every edit and on every submit.
	 */
	private String zipCode;
	private DeviceInfo deviceInfo;
	TextView titleView;
	
	public EnterZipFragment()
	{}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept in fragmentView and reused when the view is rebuilt, so
		// inflation happens once per fragment instance.
		if (fragmentView==null)
		{
			fragmentView = inflater.inflate(R.layout.frag_easy_speaker_enterzip, null);
		}
		
		// deviceInfo and intent must be set before the calls below, because initViews reads intent
		// and the listeners use deviceInfo.
		deviceInfo = WAApplication.instance.currentDevice;
		intent = getActivity().getIntent();
		
		initViews();
		bindListeners();
		setupExtras();
		
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onCreateView, so zipEdit already exists when the async reply fills it.
		loadZipCode();
	}
	
	private void loadZipCode()
	{
		// Without a current device nothing is requested, and the box keeps whatever the user
		// typed.
		if(deviceInfo != null)
		{
			DeviceCommands.getWeatherInfo(deviceInfo, new EmptyCallback() {
				@Override
				public void onSuccess(Object result) 
				{
					super.onSuccess(result);
					
					if(result == null)
					{
						onFailure(new Exception("error"));
					}
					else
					{
						HttpResponse2 response2 = (HttpResponse2) result;
						if(response2 == null)
						{
							onFailure(new Exception("error"));
							return;
						}
						
						String json = response2.body;
						
						// A device that doesn't know the command answers with plain text, not
						// JSON, so parsing is skipped and the box is left alone.
						if(!json.equals(unknownCommandText))
						{
							String loadedZipCode = parseJsonField(json, zipKey);
							// A blank value, or null from parseJsonField on bad JSON or a missing
							// key, leaves the existing text untouched.
							if(loadedZipCode != null && !loadedZipCode.trim().equals(""))
								zipEdit.setText(loadedZipCode);
						}
						
					}
				}
				
				@Override
				public void onFailure(Exception error) 
				{
					super.onFailure(error);
					
				}
			});
		}
	}
	
	public void initViews()
	{
		zipEdit = (EditText)fragmentView.findViewById(R.id.enterzip_edit);
		submitButton = (Button)fragmentView.findViewById(R.id.enterzip_btn);
		skipButton = (Button)fragmentView.findViewById(R.id.skip_btn);
		this.backButton = (Button)fragmentView.findViewById(R.id.veasy_link_prev);
		titleView = (TextView)this.fragmentView.findViewById(R.id.vtxt_label1);
		
		if(titleView != null)
			titleView.setText(ResourceUtils.getString("ENTER ZIP FOR WEATHER UPDATES"));
		
		submitButton.setText(ResourceUtils.getString("COMPLETE SETUP"));
		skipButton.setText(ResourceUtils.getString("SKIP"));
		
		// With a "zipcode" extra the page offers Back instead of Skip.
		if(this.intent.hasExtra("zipcode"))
		{
			this.backButton.setVisibility(View.VISIBLE);
			this.skipButton.setVisibility(View.GONE);
		}
		
		// Submit starts enabled only when the box already has text; the watcher below keeps this
		// in step as the user types.
		zipCode = zipEdit.getText().toString();
		if(zipCode.equals("")||zipCode==null)
			submitButton.setEnabled(false);
		else
			submitButton.setEnabled(true);
	}
	
	public void bindListeners()
	{
		zipEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This is re-evaluated on every change, so deleting the last digit of "12345"
				// leaves "" and disables Submit.
				zipCode = zipEdit.getText().toString();
				if(zipCode.equals("")||zipCode==null)
					submitButton.setEnabled(false);
				else
					submitButton.setEnabled(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				zipCode = zipEdit.getText().toString();
				// This repeats the enabled check in case a click arrives while the box is empty.
				if(zipCode == null || zipCode.equals(""))
				{
					return;
				}
				
				DeviceCommands.setWeatherLocation(deviceInfo, zipCode, new EmptyCallback()
				{
					@Override
					public void onSuccess(Object result) 
					{
						super.onSuccess(result);
						if(result == null)
						{
							onFailure(new Exception("error"));
						}
						else
						{
							HttpResponse2 response2 = (HttpResponse2) result;
							if(response2 == null)
							{
								onFailure(new Exception("error"));
								return;
							}
							
							String json = response2.body;
							
							if(json.equals(unknownCommandText))
							{
								showResult(true);
							}
							else
							{
								String status = parseJsonField(json, statusKey);
								if("".equals(status))
									showResult(false);
								else
									showResult(true);
							}
						}
					}
					
					@Override
					public void onFailure(Exception error) 
					{
						super.onFailure(error);
	
					};
				});
			}
		});

		
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Skip saves nothing and goes straight to the hand-off, which acts only when the
				// device has a gateway and the intent has no "zipcode" extra.
				finishIfConnected(deviceInfo);
			}
		});
		
		this.backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();
			}
		});
	}
	
	public void setupExtras()
	{
		
	}
	
	/**
	 * Returns the named string field, or null when the text isn't a JSON object or lacks the
	 * field, since JSONException is caught and only printed.
	 */
	private String parseJsonField(String json, String fieldName)
	{
		String fieldValue = null;
		try
		{
			this.json = new JSONObject(json);
			fieldValue = this.json.getString(fieldName);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return fieldValue;
	}
	
	private void finishIfConnected(DeviceInfo deviceInfo)
	{
		// The hand-off needs a device whose network reports a gateway; an empty gateway or a
		// "zipcode" extra returns without closing the page.
		if(deviceInfo == null || StringUtils.isEmpty(deviceInfo.network.gateway) || this.intent.hasExtra("zipcode"))
			return;
		else
		{
			activateDevice(deviceInfo);
			// The activity is finished only after activateDevice has put the login fragment on the
			// content activity.
			this.getActivity().finish();
		}
	}
	
	/**
	 * A true argument shows the fail toast and false shows the success toast. Both clear the box,
	 * but only the false branch goes on to finishIfConnected.
	 */
	private void showResult(boolean failure)
	{
		if(failure)
		{
			WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("adddevice_Set_fail"));
			zipEdit.setText("");
		}
		else
		{
			WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("adddevice_Successfully_Set"));
			zipEdit.setText("");
			finishIfConnected(deviceInfo);
		}
	}
	
	private void activateDevice(DeviceInfo deviceInfo)
	{
		// The activity on top of ActivityStack is cast to MusicContentPagersActivity. With no
		// current activity, or no session for the device uuid, nothing changes.
		final MusicContentPagersActivity activity = (MusicContentPagersActivity) ActivityStack.getInstance().getCurrentActivity();
		if(activity == null) 
			return;
		
		DeviceSession session = DeviceTaskManager.getInstance().getSession(deviceInfo.uuid);
		if (session == null)
			return;
		
		WAApplication.instance.currentDevice = deviceInfo;
		WAApplication.instance.selectedDevice = deviceInfo;
		WAApplication.instance.deviceId = deviceInfo.uuid;
		MenuManager.getInstance().setDeviceId(deviceInfo.uuid);
		MenuManager.getInstance().setInternetAvailable(false);
		ContentPagerState.setActive(true);
		
		// The back stack is cleared before the Amazon login parameters are placed in R.id.vfrag.
		FragmentHelper.clearBackStack(activity);

		AmazonLoginParams loginParams = new AmazonLoginParams();
		AmazonDevice amazonDevice = new AmazonDevice();
		amazonDevice.deviceItem = WAApplication.instance.selectedDevice;
		amazonDevice.containerId = R.id.vfrag;
		loginParams.setAmazonDevice(amazonDevice);
		
		FragmentHelper.replaceFragment(activity, R.id.vfrag, loginParams, false);
		activity.selectMiddlePage(true);
		activity.showMenuAnimated(false);
		
		refreshPlayer(deviceInfo);
	}
	
	private void refreshPlayer(final DeviceInfo deviceInfo)
	{
		final MusicContentPagersActivity activity = (MusicContentPagersActivity) ActivityStack.getInstance().getCurrentActivity();
		// The background thread only schedules work: status, album info and cover broadcasts after
		// 10 ms, and a device list refresh after 180 ms, through clickListener.postDelayed.
		Thread t = new Thread(new Runnable() {	
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				clickListener.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						activity.sendBroadcast(new Intent("play status update"));
						activity.sendBroadcast(new Intent("album info update "));
						activity.sendBroadcast(new Intent("album cover update "));
					}
				}, 10l);
				clickListener.postDelayed(new Runnable() {

					@Override
					public void run() {
						DeviceListNotifier.getInstance().refresh();
					}
				}, 180l);
				
				// The placeholder load is requested only when MenuManager reports internet, a flag
				// that activateDevice has just set to false.
				if(MenuManager.getInstance().isInternetAvailable())
					MenuManager.getInstance().sendLoadPlaceholder();
			}
		});
		
		t.start();
	}
}
