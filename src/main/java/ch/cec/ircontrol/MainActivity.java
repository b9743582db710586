package ch.cec.ircontrol;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.cec.ircontrol.core.ActivityTracker;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.DeviceRegistry;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.device.Device;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.homewidget.RemoteViewService;
import ch.cec.ircontrol.homewidget.WidgetProvider;
import ch.cec.ircontrol.macro.ScheduleManager;
import ch.cec.ircontrol.mystrom.MyStromButton;
import ch.cec.ircontrol.page.PageLayout;
import ch.cec.ircontrol.page.PageListener;
import ch.cec.ircontrol.setup.SetupRegistry;
import ch.cec.ircontrol.setup.activity.BaseActivity;
import ch.cec.ircontrol.util.StringUtil;
import ch.cec.ircontrol.util.Task;
import ch.cec.ircontrol.util.ThreadUtil;
import ch.cec.ircontrol.widget.Dimens;

public class MainActivity extends BaseActivity implements PageLayout, PageHost {

	private static Context appContext;


	public static void shutDown()
	{
		if (IRControlApplication.getActivities().length == 0)
			IRControlApplication.getCurrentActivity().finish();
		else for (Activity a : IRControlApplication.getActivities())
			try
		{a.finish();} 
		catch (Exception e)
		{Logger.error("Error while finish Activity", LogLevel.CORE, e);}

		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(IRControlApplication.getInstance().getApplicationContext());
		ComponentName thisAppWidget = new ComponentName(IRControlApplication.getInstance().getApplicationContext(), WidgetProvider.class);

		int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(thisAppWidget);
		if (appWidgetIds.length> 0)
		{
			Logger.info("Shut down declined due to "+ appWidgetIds.length+ " running Home Widget(s)", LogLevel.APPLICATION);
			return;
		}

		Device[] myStromButtons = DeviceRegistry.getInstance().getDevicesOfType(MyStromButton.class);
		for (Device b : myStromButtons)
		{
			if (!StringUtil.isEmpty(((MyStromButton) b).getActionUrl()))
			{
				Logger.info("Shut down declined due to "+ myStromButtons.length+ " active MyStrom Buttons", LogLevel.APPLICATION); 
				return;
			}
		}

		Intent stopIntent = new Intent(IRControlApplication.getInstance(), RemoteViewService.class);
		IRControlApplication.getInstance().stopService(stopIntent);
		System.exit(0);
	}


	public static void setAppContext(Context context)
	{appContext = context;}


	/**
	 * @return Context
	 */
	@Deprecated
	public static Context getAppContext()
	{return appContext;}


	@Override
	public void setClickListener(View.OnClickListener clickListener)
	{}


	@Override
	public View getView()
	{return page.getRootView();}


	@Override
	public void scaleLayout(RelativeLayout gridLayout, int h)
	{}


	private ControlParser page;

	private boolean compactLayout;

	@Override
	public void buildLayout(RelativeLayout gridLayout)
	{
		setContentView(R.layout.activity_main);
		appContext = getApplicationContext();
		ActivityTracker.register(this);
		Logger.debug("Start Loader Activity", LogLevel.CORE);

		/* load page control file */
		IRControlApplication.getInstance().loadControlFile();

		SetupRegistry.getInstance().attach(this);
		ScheduleManager.start(getAppContext(), 0);


		// find screen layout
		Dimens.init(this);
		compactLayout = false;
		if (Dimens.getWidth() <Dimens.getHeight())
			compactLayout = true;

		try
		{
			Dimens.setScaleEnabled(false);

			RelativeLayout pageLayout = findViewById(R.id.gridlayout);

			ImageView iconImage = pageLayout.findViewById(R.id.ircontrollogo);
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
			if (compactLayout)
			{
				iconParams.topMargin = Dimens.scale(50);
				iconParams.height = Dimens.scale(400);
			}
			else
			{
				iconParams.topMargin = Dimens.scale(50);
				iconParams.height = Dimens.scale(300);
			}
			iconImage.setLayoutParams(iconParams);

			TextView footline = pageLayout.findViewById(R.id.ircontrol);
			RelativeLayout.LayoutParams footlineParams = (RelativeLayout.LayoutParams) footline.getLayoutParams();
			if (compactLayout)
			{
				footlineParams.topMargin = Dimens.scale(530);
				footline.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(42));
			}
			else
			{
				footlineParams.topMargin = Dimens.scale(390);
				footline.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(42));
			}
			footline.setLayoutParams(footlineParams);

			TextView load = pageLayout.findViewById(R.id.loading);
			RelativeLayout.LayoutParams loadParams = (RelativeLayout.LayoutParams) load.getLayoutParams();
			if (compactLayout)
			{
				loadParams.topMargin = Dimens.scale(600);
				load.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(24));
			}
			else
			{
				loadParams.topMargin = Dimens.scale(480);
				load.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(24));
			}
			load.setLayoutParams(loadParams);
			if (EvaluationPeriod.isEvaluationActive())
			{
				int n = EvaluationPeriod.getDaysLeft();
				if (n>0)
				{
					TextView textView = new TextView(pageLayout.getContext());
					textView.setText("The evaluation period ends in "+ n+ " days");
					textView.setTextColor(Color.RED);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(Dimens.isSmallScreen() ? 20 : 30));
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = compactLayout ? Dimens.scale(720) : Dimens.scale(600);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					textView.setLayoutParams(params);
					pageLayout.addView(textView);
				}
			}

			pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout()
						{
							pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							ThreadUtil.start(new Task() {
								@Override
								public void run()
								{
									/* cache page */
									IRControlApplication.getInstance().cachePages(true);

									pageLayout.post(new Runnable() {
										@Override
										public void run()								
										{
											if (page == null)
												page = new ControlParser(null);

											LicenseChecker licenseChecker = new LicenseChecker();
											licenseChecker.start();
											licenseChecker.setCallback(new com.google.android.vending.licensing.a_2() {
												@Override
												public void a(int reason)
												{
													openMainPage();
												}});
										}});
								}
							}, "App Loader");
						}});
		}
		finally
		{Dimens.setScaleEnabled(true);}

	}


	public void openMainPage()
	{

		/* start main page */
		ThreadUtil.start(new Task() {
			@Override
			public void run()
			{
				while(!IRControlApplication.getInstance().isLoaded())
					ThreadUtil.sleep(200);

				ThreadUtil.runOnUiThread(new Task() {
					@Override
					public void run()
					{
						Bundle bundle = new Bundle();
						Intent intent = new Intent(MainActivity.this, TabControlpageActivity.class);
						bundle.putString("ControlFile", "Main.xml");
						intent.putExtras(bundle);
						startActivity(intent);
						MainActivity.this.finish();
					}});
			}}, "Main Activity Starter");
	}


	/**
	 * Not used
	 */
	@Override
	public void setStatus(String status)
	{}

	/**
	 * @return no feature present
	 */
	@Override
	public boolean hasFeature(String f)
	{return false;}


	@Override
	public void onPause()
	{
		super.onPause();
		overridePendingTransition(0, 0);
	}


	@Override
	public void addPageListener(final PageListener listener)
	{page.addPageListener(listener);}


	/**
	 * @return Loaded page
	 */
	@Override
	public ControlParser getPage()
	{return page;}


	@Override
	public void onStart()
	{super.onStart();}


	@Override
	protected void onDestroy()
	{super.onDestroy();}

}
