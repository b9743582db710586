/*
 * Builds the screen for one page: a header strip with a body under it in a white RelativeLayout,
 * inside a DrawerLayout whose gray end drawer holds the setup menu. The page's design width and
 * height, read from the root of its file, set the Dimens that scale its widgets. A ControlParser
 * parses the file, and its HEADER and PAGE fragments are attached to the header and body and then
 * built. onDestroy releases the parser.
 */
package ch.cec.ircontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import org.w3c.dom.Element;

import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.setup.FragmentType;
import ch.cec.ircontrol.setup.PageModel;
import ch.cec.ircontrol.setup.SetupActivity;
import ch.cec.ircontrol.setup.SetupMenu;
import ch.cec.ircontrol.storage.PageStorage;
import ch.cec.ircontrol.widget.Dimens;

/**
 * Shows the page file named by the extra "ControlFile" and hosts the setup drawer.
 * A long click on the page opens SetupActivity.
 */
public class TabControlpageActivity extends Activity
{

	private static final int MATCH = RelativeLayout.LayoutParams.MATCH_PARENT;

	private ControlParser page;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Dimens.init(this);
		// Pages and their devices are loaded once per process, so this activity still finds them
		// when it is started directly.
		if (!IRControlApplication.getInstance().isLoaded())
			IRControlApplication.getInstance().loadControlFile();
		String controlFile = getIntent().getStringExtra("ControlFile");
		// Index 0 holds the design width and index 1 the design height.
		int[] size = readPageSize(controlFile);
		Dimens dimens = new Dimens(size[0], size[1], Dimens.density());

		RelativeLayout content = new RelativeLayout(this);
		content.setBackgroundColor(Color.WHITE);
		RelativeLayout header = new RelativeLayout(this);
		header.setId(View.generateViewId());
		// The header height is Dimens.cellSize of the design height and width, clamped by this
		// page's dimens.
		content.addView(header, new RelativeLayout.LayoutParams(MATCH, dimens.clampDimensionSize(Dimens.cellSize(size[1], size[0]))));
		RelativeLayout body = new RelativeLayout(this);
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(MATCH, MATCH);
		bodyParams.addRule(RelativeLayout.BELOW, header.getId());
		content.addView(body, bodyParams);
		// A long click on the body opens SetupActivity and consumes the event.
		body.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				startActivity(new Intent(TabControlpageActivity.this, SetupActivity.class));
				return true;
			}});

		DrawerLayout drawerLayout = new DrawerLayout(this);
		drawerLayout.addView(content, new DrawerLayout.LayoutParams(MATCH, MATCH));
		RelativeLayout menuRoot = new RelativeLayout(this);
		menuRoot.setBackgroundColor(Color.GRAY);
		// The drawer is 450 scaled design units wide and sits at Gravity.END, so it slides in from
		// the end edge.
		drawerLayout.addView(menuRoot, new DrawerLayout.LayoutParams(Dimens.scaled(450), MATCH, Gravity.END));
		setContentView(drawerLayout);

		// The SetupMenu is built on the drawer and menu root before it is enabled.
		new SetupMenu(this, drawerLayout, menuRoot);
		SetupMenu.enable();

		// Both containers must be attached before build, because build skips any container that
		// has no layout.
		page = new ControlParser(controlFile, dimens, new LoadConfig());
		page.init();
		page.getContainer(FragmentType.HEADER).attachTo(header);
		page.getContainer(FragmentType.PAGE).attachTo(body);
		page.build();
		Logger.debug("Page "+ controlFile+ " shown", LogLevel.UI);
	}


	/**
	 * @return width and height of the page's design, from the root element of its file
	 */
	private int[] readPageSize(String controlFile)
	{
		Element root = PageStorage.read(controlFile);
		// A file that cannot be read yields the size of a default PageModel.
		PageModel model = root == null ? new PageModel() : new PageModel(controlFile, root);
		return new int[] {model.getWidth(), model.getHeight()};
	}


	@Override
	protected void onDestroy()
	{
		// Detaches this page's widgets and clears its container layouts.
		page.release();
		super.onDestroy();
	}

}
