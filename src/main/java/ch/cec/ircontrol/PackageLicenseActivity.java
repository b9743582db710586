package ch.cec.ircontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.license.IpacLicense;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.setup.LicenseManager;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.button.MenuButton;

import com.android.billingclient.api.SkuDetails;

public class PackageLicenseActivity extends AppCompatActivity {

	private ClickListener productPurchased = new ClickListener() {
		@Override
		public void onClicked(View v) 
		{
			licenseHandler.launchPurchaseFlow();
		}
	};

	private LicenseManager licenseHandler;

	private ClickListener destroyProduct = new ClickListener() {
		@Override
		public void onClicked(View v)
		{
			licenseHandler.consumePurchase();
			finish();
		}
	};

	private TextView descriptionView;
	private SkuDetails productDetails;
	private TextView priceView;
	private TextView trialView;
	private Button buyButton;
	private RelativeLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		Dimens.init(this);

		RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
		RelativeLayout gridlayout = (RelativeLayout) findViewById(R.id.gridlayout);

		ScrollView scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		gridlayout.addView(scrollView);

		contentLayout = new RelativeLayout(this);
		scrollView.addView(contentLayout);

		if (Math.max(Dimens.getWidth(), Dimens.getHeight()) < 1024 && IRControlApplication.getAppType() == IRControlApplication.APP_TYPE_EXECUTOR)
			Dimens.useCompactScale();
		if (Dimens.getWidth() < 900)
			Dimens.setWidth((int) (0.9*Dimens.getWidth()));

		RelativeLayout.LayoutParams params;

		ImageView iconView = new ImageView(this);
		iconView.setImageResource(R.drawable.kword);
		params= new RelativeLayout.LayoutParams(Dimens.scale(53), Dimens.scale(53));
		params.topMargin = Dimens.scale(10);
		params.leftMargin = Dimens.scale(35);
		iconView.setLayoutParams(params);
		titlelayout.addView(iconView);

		TextView titleLabel = new TextView(this);
		titleLabel.setText("ipac License");
		titleLabel.setTextColor(Color.WHITE);
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(30));
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Dimens.scale(12);
		params.leftMargin = Dimens.scale(100);
		titleLabel.setLayoutParams(params);

		titlelayout.addView(titleLabel);
		TextView textView;
		textView = new TextView(this);
		textView.setText("ipac License State");
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(36));
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Dimens.scale(55);
		params.leftMargin = Dimens.scale(20);
		textView.setLayoutParams(params);

		contentLayout.addView(textView);
		descriptionView = new TextView(this);
		descriptionView.setText("For work with ipacs (installation packages) "+
				"you need a special license for execution. You can try the "+
				"ipac feature for 14 days for free. If the trial period expires, "+
				"you need to purchase an ipac license.");
		descriptionView.setTextColor(Color.BLACK);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(20));
		descriptionView.setWidth(Dimens.getWidth()/2);
		params = new RelativeLayout.LayoutParams(Dimens.getWidth()/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Dimens.scale(120);
		params.leftMargin = Dimens.scale(20);
		descriptionView.setLayoutParams(params);
		contentLayout.addView(descriptionView);

		RelativeLayout.LayoutParams indexLayoutParams = (RelativeLayout.LayoutParams) gridlayout.getLayoutParams();
		indexLayoutParams.topMargin = Dimens.scale(70);

		if (IRControlApplication.isDebug())
		{
			Button button = new MenuButton(gridlayout.getContext());
			button.setText("destroy");
			button.setBackgroundResource(R.drawable.setupbutton);
			button.setTransformationMethod(null);
			params = new RelativeLayout.LayoutParams(Dimens.scale(120), Dimens.scale(70));
			params.setMargins(Dimens.getWidth()/2 + Dimens.scale(260), Dimens.scale(150), 0, 0);
			button.setLayoutParams(params);
			contentLayout.addView(button);
			button.setOnClickListener(destroyProduct);
		}

		buyButton = new MenuButton(gridlayout.getContext());
		buyButton.setText("buy");
		buyButton.setBackgroundResource(R.drawable.setupbutton);	
		buyButton.setTransformationMethod(null);

		params = new RelativeLayout.LayoutParams(Dimens.scale(120), Dimens.scale(70));
		params.setMargins(Dimens.getWidth()/2 + Dimens.scale(130), Dimens.scale(150), 0, 0);
		buyButton.setLayoutParams(params);
		contentLayout.addView(buyButton);
		buyButton.setOnClickListener(productPurchased);

		buyButton.setEnabled(false);

		if (IRControlApplication.isDemo())
			showLicenseState();
		else
		{
			licenseHandler = new LicenseManager()
			{
				@Override
				public void onPurchase(com.android.billingclient.api.Purchase purchases)
				{
					super.onPurchase(purchases);
					showLicenseState();
				}

				@Override
				public void onSkuDetails(SkuDetails productDetails)
				{
					super.onSkuDetails(productDetails);

					PackageLicenseActivity.this.productDetails = productDetails;
					showPrice();
					showTrialInfo();
				}

				@Override
				public void onBillingReady()
				{
					super.onBillingReady();
					querySkuDetails();

					if (licenseHandler.isLicensed())
						showLicenseState();
					else
					{
						buyButton.setEnabled(true);
						showPrice();
						showTrialInfo();
					}
				}
			};
		}

	}


	private int getHeaderHeight()
	{
		descriptionView.measure(0, 0);       
		return descriptionView.getMeasuredHeight();
	}


	private void showPrice()
	{
		if (buyButton.isEnabled() && productDetails != null && priceView == null)
		{
			priceView = new TextView(this);
			priceView.setText("Price: " + productDetails.getPrice());
			priceView.setTextColor(Color.BLACK);
			priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(20));

			RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = getHeaderHeight() + Dimens.scale(140);
			params.leftMargin = Dimens.scale(20);
			priceView.setLayoutParams(params);
			contentLayout.addView(priceView);
		}
	}


	private void showTrialInfo()
	{
		if (!IpacLicense.isPurchased() && IpacLicense.getTrialDaysLeft() >0 && trialView == null)
		{
			trialView = new TextView(this);
			trialView.setText("Trial License expires in " + IpacLicense.getTrialDaysLeft()+ " day(s)");
			trialView.setTextColor(Color.BLACK);
			trialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(20));

			RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = getHeaderHeight() + Dimens.scale(180);
			params.leftMargin = Dimens.scale(20);
			trialView.setLayoutParams(params);
			contentLayout.addView(trialView);
		}
	}


	public void showLicenseState()
	{
		TextView priceView;
		int marginTop = getHeaderHeight() + Dimens.scale(140);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.checkicon);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(Dimens.scale(50), Dimens.scale(50));
		params.topMargin = marginTop;
		params.leftMargin = Dimens.scale(20);
		imageView.setLayoutParams(params);
		contentLayout.addView(imageView);

		priceView = new TextView(this);
		priceView.setText(IRControlApplication.isDemo() ? "Demo License" : "License OK");
		priceView.setTextColor(Color.BLACK);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.scaleFont(20));

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop + Dimens.scale(10);
		params.leftMargin = Dimens.scale(80);
		priceView.setLayoutParams(params);
		contentLayout.addView(priceView);

		buyButton.setEnabled(false);
		if (this.priceView != null)
			this.priceView.setVisibility(View.INVISIBLE);
		if (trialView != null)
			trialView.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		if (IRControlApplication.getActivities().length == 1)
		{
			Bundle bundle = new Bundle();
			Intent intent;
			if (IpacLicense.isPurchased())
			{
				bundle = new Bundle();
				intent = new Intent(IRControlApplication.getInstance().getApplicationContext(), TabControlpageActivity.class);
				bundle.putSerializable("ControlFile", "Main.xml");
				intent.putExtras(bundle);
			}
			else
			{
				bundle = new Bundle();
				intent = new Intent(IRControlApplication.getInstance().getApplicationContext(), TabControlpageActivity.class);
				bundle.putSerializable("ControlFile", "int/page/Empty.xml");
				intent.putExtras(bundle);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
		}
	}

}
