/*
 * Builds and runs the page setup screen: a list of pages sorted by title, a list of the fragments
 * of the selected page and, on tablets only, a live preview of the selected page with an on/off
 * switch kept in the "PagePreview" preference. Selecting a page drives the rest: it sets button
 * states, loads that page's fragments on a background task and rebuilds the preview. Page and
 * fragment actions open dialogs whose confirm handlers update the model, the adapters and the
 * setup registry, and most of them end with markDirty followed by persistChanges. Positions depend
 * on tablet or phone and on orientation, and onConfigurationChanged repeats the onCreateView
 * values when the orientation flips. The activity field must be set in onAttach before
 * onCreateView, onResume or any dialog uses it.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.MainActivity;
import ch.cec.ircontrol.ui.ClickListener;
import ch.cec.ircontrol.form.EnumSpinner;
import ch.cec.ircontrol.form.FormBuilder;
import ch.cec.ircontrol.controls.IconButton;
import ch.cec.ircontrol.executor.R;
import ch.cec.ircontrol.core.ControlParser;
import ch.cec.ircontrol.core.LoadConfig;
import ch.cec.ircontrol.setup.activity.PageActionDialog;
import ch.cec.ircontrol.setup.activity.PageInputDialog;
import ch.cec.ircontrol.setup.adapter.ItemAdapter;
import ch.cec.ircontrol.storage.PageStorage;
import ch.cec.ircontrol.util.Colors;
import ch.cec.ircontrol.util.Task;
import ch.cec.ircontrol.util.TaskRunner;
import ch.cec.ircontrol.widget.Dimens;
import ch.cec.ircontrol.widget.toggle.ToggleSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PageSetupFragment extends Fragment {


    /**
     * Host activity stored by onAttach; onCreateView, onResume and the dialogs use it for setBusy,
     * getHelper, findViewById and as the dialog owner.
     */
    private SetupActivity activity;
    /**
     * Looked up in the activity's layout, not in this fragment's view; its context builds both
     * adapters and its postDelayed schedules the main page reset dialog.
     */
    private RelativeLayout titleLayout;
    private RelativeLayout contentLayout;
    /**
     * Page list panel whose setSelection override sets the button states, loads the page's
     * fragments and rebuilds the preview.
     */
    private ItemPanel pageList;
    private ItemAdapter<PageModel> pageAdapter;
    private IconButton copyButton;
    private ItemPanel fragmentList;
    private ItemAdapter<ControlFactory> fragmentAdapter;
    /**
     * Created only on tablets, so it stays null on phones; onResume and the page selection test it
     * to skip the preview there. PagePreviewScaler reads its layout params width and height as the
     * target size of the preview.
     */
    private RelativeLayout previewContainer;
    /**
     * Child of previewContainer that holds all layers of one preview; clearPreview removes it and
     * showPreview builds a new one.
     */
    private RelativeLayout previewHolder;
    private RelativeLayout previewBackground;
    private RelativeLayout previewOverlay;
    /**
     * Top strip that receives the HEADER container; set to null when the page kind has no header.
     */
    private RelativeLayout headerBackground;
    private Dimens previewScaler;
    private ControlParser previewRenderer;
    /**
     * Cover drawn above previewContainer at the same bounds; it swallows touches and shows a
     * "Preview" label until the preview load completes and its background turns transparent.
     */
    private RelativeLayout previewView;
    private LoadConfig previewLoadConfig;
    /**
     * Holder for the preview switch and its status text; created only on tablets and moved again
     * by onConfigurationChanged.
     */
    private RelativeLayout previewSwitchHolder;
    private ToggleSwitch previewSwitch;
    private TextView previewStatusText;

    /**
     * Last seen orientation, compared in onConfigurationChanged so the layout is redone only when
     * portrait and landscape swap.
     */
    private boolean wasPortrait;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is no PageSetupHost is stored as the SetupActivity that the rest of this
        // fragment uses. One that is neither fails the cast with ClassCastException.
        if (!(context instanceof PageSetupHost)) {
            activity = (SetupActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // wasPortrait holds the last seen Dimens.isPortrait() value. The layout
        // is redone only when that value flips, not on every configuration change.
        if (wasPortrait != Dimens.isPortrait()) {
            wasPortrait = Dimens.isPortrait();
            RelativeLayout.LayoutParams params = null;
            if (Dimens.isTablet()) {
                if (Dimens.isPortrait()) {
                    // These sizes and margins repeat the tablet portrait values from onCreateView
                    // so both paths give the same layout.
                    pageList.attach(0, Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.dp(570));
                    fragmentList.attach( Dimens.dp(13), Dimens.dp(630), Dimens.dp(400), RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The holder's existing params object is changed in place, so a bottom rule
                    // added for portrait stays until the landscape branch removes it again.
                    RelativeLayout.LayoutParams previewSwitchParams = (RelativeLayout.LayoutParams) previewSwitchHolder.getLayoutParams();
                    previewSwitchParams.setMargins(Dimens.dp(360), Dimens.dp(840), 0, 0);
                    previewSwitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    previewSwitchHolder.setLayoutParams(previewSwitchParams);
                    // Same size and margins as the preview in onCreateView: 300 by 480 below the
                    // lists in portrait, 480 by 300 beside them in landscape.
                    params = new RelativeLayout.LayoutParams(Dimens.dp(300), Dimens.dp(480));
                    params.setMargins(Dimens.dp(460), Dimens.dp(630), 0, 0);
                } else {
                    pageList.attach(0, Dimens.dp(13), Dimens.dp(650), RelativeLayout.LayoutParams.MATCH_PARENT);
                    fragmentList.attach( Dimens.dp(700), Dimens.dp(13), Dimens.dp(550), Dimens.dp(300));
                    RelativeLayout.LayoutParams previewSwitchParams = (RelativeLayout.LayoutParams) previewSwitchHolder.getLayoutParams();
                    previewSwitchParams.setMargins(Dimens.dp(1190), Dimens.dp(330), 0, 0);
                    previewSwitchParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    previewSwitchHolder.setLayoutParams(previewSwitchParams);
                    params = new RelativeLayout.LayoutParams(Dimens.dp(480), Dimens.dp(300));
                    params.setMargins(Dimens.dp(700), Dimens.dp(320), 0, 0);
                }
                // One params object is given to both the container and the cover so they keep the
                // same bounds; the scaler later reads this object for the preview size.
                previewContainer.setLayoutParams(params);
                previewView.setLayoutParams(params);
                if (pageList.getSelectedItem() != null) {
                    // The preview is rebuilt after the next layout pass with the new params; the
                    // listener removes itself first so it runs once per flip and not on every
                    // later layout.
                    previewContainer.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    previewContainer.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    showPreview();
                                }
                            }
                    );
                }
            } else {
                // Phones have no preview, so only the two lists move here.
                if (Dimens.isPortrait()) {
                    pageList.attach( 0, Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.dp(700));
                    fragmentList.attach( Dimens.dp(13), Dimens.dp(730), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                } else {
                    pageList.attach( 0, Dimens.dp(13), Dimens.dp(700), RelativeLayout.LayoutParams.MATCH_PARENT);
                    fragmentList.attach( Dimens.dp(750), Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.dp(300));
                }
            }

            // Rows are rebuilt for the new layout and the panel's current selection is applied
            // again.
            pageAdapter.notifyDataSetInvalidated();
            pageList.setSelection(pageList.getCurrentSelection());
            fragmentAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Frees the preview renderer and its views when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        releasePreview();
    }

    /**
     * Clears the busy state that the fragment edit click sets before it starts the screen editor,
     * then rebuilds the preview on tablets so changes made there show up.
     */
    @Override
    public void onResume() {
        activity.setBusy(false);
        if (previewContainer != null) {
            if (pageList.getSelectedItem() != null) {
                showPreview();
            }
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_page_setup, container, false);
        contentLayout = view.findViewById(R.id.fragmentcontent);
        titleLayout = activity.findViewById(R.id.titlelayout);
        // Seeds the orientation so the first onConfigurationChanged only acts when it differs from
        // the one this layout was built for.
        wasPortrait = Dimens.isPortrait();
        RelativeLayout.LayoutParams params = null;

        // On every selection, edit, delete and copy are enabled only when a page is selected. The
        // fragment add button is off for Widget pages, off for a Notification page that already
        // has a BIGNOTIFICATION fragment, and otherwise on when a page is selected; loadFragments
        // applies the same rule again once its load finishes.
        pageList = new ItemPanel("Pages") {
            @Override
            public void setSelection(Object model) {
                super.setSelection(model);
                getEditButton().setEnabled(model != null);
                getDeleteButton().setEnabled(model != null);
                copyButton.setEnabled(model != null);
                loadFragments((PageModel) model);
                if (model != null && PageType.Widget.name().equals(((PageModel) model).getKind())) {
                    fragmentList.getAddButton().setEnabled(false);
                } else if ((model != null && PageType.Notification.name().equals(((PageModel) model).getKind())))  {
                    PageModel pg = (PageModel) model;
                    if (pg.getFragment(FragmentType.BIGNOTIFICATION) != null) {
                        fragmentList.getAddButton().setEnabled(false);
                    } else {
                        fragmentList.getAddButton().setEnabled(true);
                    }
                } else {
                    fragmentList.getAddButton().setEnabled(model != null);
                }
                // The preview exists only on tablets and needs a selected page.
                if (model != null && previewContainer != null) {
                    showPreview();
                }
            }
        };

        // Builds each row as a new layout. On tablets the row is 65 high and title and description
        // sit on one line: title at x 16 + 55 = 71, description at 280 + 55 = 335, both at y 18.
        // On phones the row is 110 high and the description goes under the title: both at x 20 +
        // 100 = 120, title at y 12 and description at y 54.
        pageAdapter = new ItemAdapter<PageModel>(titleLayout.getContext(), R.layout.listitem) {
            @Override
            public View getView(int position, ViewGroup parent) {
                int marginLeft, detailTextSize, height;
                if (Dimens.isTablet()) {
                    height = 65;
                    detailTextSize = 20;
                    marginLeft = 55;
                } else {
                    detailTextSize = 26;
                    height = 110;
                    marginLeft = 100;
                }
                PageModel item = getItem(position);
                RelativeLayout lay = new RelativeLayout(parent.getContext());
                lay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Dimens.dp(height)));
                addLabel(lay, item.getTitle(), (Dimens.isTablet() ? 16 : 20) + marginLeft, Dimens.isTablet() ? 18 : 12);
                addSpacing(detailTextSize);
                addLabel(lay, item.getDescription(), (Dimens.isTablet() ? 280 : 20) + marginLeft,
                        Dimens.isTablet() ? 18 : 54);
                int image;
                // The icon is picked by page kind: View, Widget and Notification each have one and
                // any other kind gets the default layout icon.
                if (PageType.View.name().equals(item.getKind())) {
                    image = R.drawable.preferences_plugin;
                } else if (PageType.Widget.name().equals(item.getKind())) {
                    image = R.drawable.user_desktop;
                } else if (PageType.Notification.name().equals(item.getKind())) {
                    image = R.drawable.knotes;
                } else {
                    image = R.drawable.layout;
                }
                addIcon(lay, image, 10, 3, marginLeft);
                return lay;
            }
        };

        // Initial placement; onConfigurationChanged repeats these values when the orientation
        // later flips.
        if (Dimens.isTablet()) {
            if (Dimens.isPortrait()) {
                pageList.attach(contentLayout, 0, Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.dp(570));
            } else {
                pageList.attach(contentLayout, 0, Dimens.dp(13), Dimens.dp(650), RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            if (Dimens.isPortrait()) {
                pageList.attach(contentLayout, 0, Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.dp(700));
            } else {
                pageList.attach(contentLayout, 0, Dimens.dp(13), Dimens.dp(700), RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }

        pageList.setAdapter(pageAdapter);
        RelativeLayout pageListLayout = pageList.getLayout();

        // Copy button placed in the page panel's header row, right aligned with a 203 margin; it
        // stays disabled until a page is selected.
        copyButton = new IconButton(pageListLayout.getContext());
        copyButton.setBackgroundResource(R.drawable.copy);
        params = new RelativeLayout.LayoutParams(Dimens.dp(40), Dimens.dp(40));
        params.setMargins(0, Dimens.dp(3), Dimens.dp(203), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        copyButton.setLayoutParams(params);
        copyButton.setEnabled(false);

        pageListLayout.addView(copyButton);
        pageList.addButton(copyButton, 3);
        pageList.init();
        pageList.getAddButton().setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                createNewPage();
            }
        });
        // Edit opens importPage for the selected page.
        pageList.getEditButton().setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                PageModel page = (PageModel) pageList.getSelectedItem();
                importPage(page);
            }
        });
        // The page stored as "Main.xml" cannot be deleted; that case opens a dialog that offers to
        // recreate it instead.
        pageList.getDeleteButton().setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final PageModel page = (PageModel) pageList.getSelectedItem();
                if ("Main.xml".equals(page.getFileName())) {
                    showDeleteMainPageDialog();
                    return;
                }
                // On confirm the page leaves the adapter and the helper, the files of any SUBPAGE1
                // to SUBPAGE3 fragments and the page file in the app files directory are deleted,
                // and the fragment list is emptied with its edit and delete buttons disabled.
                MessageDialog dlg = new MessageDialog(activity) {
                    @Override
                    public void onYes() {
                        pageAdapter.remove((PageModel) pageList.getSelectedItem());
                        markDirty();
                        activity.getHelper().removePage(page);
                        String fileName = page.getFileName();
                        if (page.getFragment(FragmentType.SUBPAGE1) != null) {
                            File pageFile = new File(page.getFragmentPath(fileName, FragmentType.SUBPAGE1));
                            pageFile.delete();
                        }
                        if (page.getFragment(FragmentType.SUBPAGE2) != null) {
                            File pageFile = new File(page.getFragmentPath(fileName, FragmentType.SUBPAGE2));
                            pageFile.delete();
                        }
                        if (page.getFragment(FragmentType.SUBPAGE3) != null) {
                            File pageFile = new File(page.getFragmentPath(fileName, FragmentType.SUBPAGE3));
                            pageFile.delete();
                        }
                        File pageFile = new File(MainActivity.getAppContext().getFilesDir(), fileName);
                        pageFile.delete();
                        fragmentAdapter.clear();
                        fragmentList.getEditButton().setEnabled(false);
                        fragmentList.getDeleteButton().setEnabled(false);
                        super.onYes();
                        persistChanges();
                    }
                };
                dlg.show();
                dlg.setTitle("Delete Page");
                dlg.setMessage("Delete Page " + page.getTitle() + "?");
            }
        });

        pageList.init();
        // Copy opens duplicatePage for the selected page.
        copyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                PageModel page = (PageModel) pageList.getSelectedItem();
                duplicatePage(page);
            }
        });

        // Fragment panel; any selected fragment can be edited, while updateButtons decides whether
        // it may be deleted.
        fragmentList = new ItemPanel("Fragments") {
            @Override
            public void setSelection(Object model) {
                super.setSelection(model);
                getEditButton().setEnabled(model != null);
                updateButtons();
            }

            // Delete is off for no selection and for WIDGET and NOTIFICATION. BIGNOTIFICATION,
            // CONTEXT and CONTEXT1 to CONTEXT3 can always be deleted. A subpage can be deleted
            // only when nothing depends on it: SUBPAGE1 needs no SUBPAGE2 and no CONTEXT1,
            // SUBPAGE2 needs no SUBPAGE3 and no CONTEXT2, SUBPAGE3 needs no CONTEXT3. Every other
            // type stays off. Example: with SUBPAGE1 and SUBPAGE2 only, SUBPAGE2 can be deleted
            // and SUBPAGE1 cannot.
            protected void updateButtons() {
                PageModel page = (PageModel) pageList.getSelectedItem();
                ControlFactory fragment = (ControlFactory) getSelectedItem();
                if (fragment == null || fragment.getType().equals(FragmentType.WIDGET) ||
                        fragment.getType().equals(FragmentType.NOTIFICATION) ||
                        !fragment.getType().equals(FragmentType.BIGNOTIFICATION) &&
                        !fragment.getType().equals(FragmentType.CONTEXT) && (
                        fragment.getType().equals(FragmentType.SUBPAGE1)
                                ? page.getFragment(FragmentType.SUBPAGE2) != null ||
                                        page.getFragment(FragmentType.CONTEXT1) != null
                                : fragment.getType().equals(FragmentType.SUBPAGE2)
                                ? page.getFragment(FragmentType.SUBPAGE3) != null ||
                                        page.getFragment(FragmentType.CONTEXT2) != null
                                : fragment.getType().equals(FragmentType.SUBPAGE3)
                                ? page.getFragment(FragmentType.CONTEXT3) != null
                                : !fragment.getType().equals(FragmentType.CONTEXT1) &&
                                        !fragment.getType().equals(FragmentType.CONTEXT2) &&
                                        !fragment.getType().equals(FragmentType.CONTEXT3))
                        ) {
                    getDeleteButton().setEnabled(false);
                } else {
                    getDeleteButton().setEnabled(true);
                }
            }
        };

        // Fragment rows show only the label; rows are 52 high on tablets and 72 on phones.
        fragmentAdapter = new ItemAdapter<ControlFactory>(titleLayout.getContext(), R.layout.listitem) {
            @Override
            public View getView(int position, ViewGroup parent) {
                ControlFactory item = getItem(position);
                RelativeLayout lay = new RelativeLayout(parent.getContext());
                lay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Dimens.dp(Dimens.isTablet() ? 52 : 72)));
                addLabel(lay, item.getLabel(), 12, 10);
                return lay;
            }
        };
        if (Dimens.isTablet()) {
            if (Dimens.isPortrait()) {
                fragmentList.attach(contentLayout, Dimens.dp(13), Dimens.dp(630), Dimens.dp(400), RelativeLayout.LayoutParams.MATCH_PARENT, true);
            } else {
                fragmentList.attach(contentLayout, Dimens.dp(700), Dimens.dp(13), Dimens.dp(550), Dimens.dp(300), true);
            }
        } else {
            if (Dimens.isPortrait()) {
                fragmentList.attach(contentLayout, Dimens.dp(13), Dimens.dp(730), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            } else {
                fragmentList.attach(contentLayout, Dimens.dp(750), Dimens.dp(13), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            }
        }
        fragmentList.setAdapter(fragmentAdapter);
        fragmentList.getEditButton().setBackgroundResource(R.drawable.editscreen);
        // Sets busy before the screen editor starts; onResume clears it when this fragment comes
        // back. A fragment that is not editable shows an info dialog instead and clears busy at
        // once.
        fragmentList.getEditButton().setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                activity.setBusy(true);
                Bundle extras = new Bundle();
                Intent intent = new Intent(activity.getApplicationContext(),
                        ScreenEditorActivity.class);
                PageModel page = (PageModel) pageList.getSelectedItem();
                final ControlFactory fragment = (ControlFactory) fragmentList
                        .getSelectedItem();
                if (!fragment.isEditable()) {
                    activity.setBusy(false);
                    Activity currentActivity = IRControlApplication
                            .getCurrentActivity();
                    InfoDialog dlg = new InfoDialog(currentActivity, "Fragment can not be edited.", Dimens.dp(300), Dimens.dp(200));
                    dlg.show();
                    return;
                }
                if (page != null) {
                    // One-shot listener: the first change of the page removes it and marks the
                    // registry dirty.
                    page.setChangeListener(new PageModel.ChangeListener() {

                        @Override
                        public void onChange() {
                            page.setChangeListener(null);
                            markDirty();
                        }
                    });
                    // The editor gets the page's file name under "page" and the fragment type, as
                    // a Serializable, under "fragment"; it is started through the activity with
                    // request code 0.
                    extras.putString("page", page.getFileName());
                    extras.putSerializable("fragment", fragment.getType());
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });

        fragmentList.getAddButton().setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                PageModel page = (PageModel) pageList.getSelectedItem();
                showAddFragmentDialog(page);
            }
        });

        // The fragment is captured when delete is clicked. On confirm it is removed from the page,
        // the page file is saved and the row is removed before the registry is marked and saved.
        fragmentList.getDeleteButton().setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                final ControlFactory fragment = (ControlFactory) fragmentList
                        .getSelectedItem();
                MessageDialog dlg = new MessageDialog(activity) {
                    @Override
                    public void onYes() {
                        if (fragment != null) {
                            PageModel page = (PageModel) pageList
                                    .getSelectedItem();
                            if (page != null) {
                                page.removeFragment(fragment);
                                page.save();
                                fragmentAdapter.remove(fragment);
                                markDirty();
                            }
                        }
                        super.onYes();
                        persistChanges();
                    }
                };
                dlg.show();
                dlg.setTitle("Delete Fragment");
                dlg.setMessage("Delete page fragment " + fragment.getLabel() + "?");
            }
        });
        // No page is selected yet, so fragments cannot be added until the page selection enables
        // this button.
        fragmentList.getAddButton().setEnabled(false);
        fragmentList.init();
        // Pages are read and sorted on a background task and given to the adapter on the UI
        // thread, since an adapter bound to a list view must only change there. Sorting a copy
        // leaves the array returned by getPages in its order. Titles are compared in lower case,
        // the same order insertPageSorted keeps for later inserts.
        TaskRunner.execute(new Task() {

            @Override
            public void run() {
                final PageModel[] pages = activity.getHelper().getPages();
                final PageModel[] p = Arrays.copyOf(pages, pages.length);
                Arrays.sort(p, new Comparator<PageModel>() {
                    @Override
                    public int compare(PageModel obj1, PageModel obj2) {
                        return obj1.getTitle().toLowerCase().compareTo(obj2.getTitle().toLowerCase());
                    }
                });
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pageAdapter.clear();
                        pageAdapter.addAll(p);
                    }
                });

            }
        }, "Page Setup Load");
        // Tablet only: preview container, the cover above it, and the switch with its status text.
        if (Dimens.isTablet()) {
            previewContainer = new RelativeLayout(contentLayout.getContext());
            previewContainer.setBackgroundColor(Color.DKGRAY);

            if (Dimens.isPortrait()) {
                params = new RelativeLayout.LayoutParams(Dimens.dp(300), Dimens.dp(480));
                params.setMargins(Dimens.dp(460), Dimens.dp(630), 0, 0);
            } else {
                params = new RelativeLayout.LayoutParams(Dimens.dp(480), Dimens.dp(300));
                params.setMargins(Dimens.dp(700), Dimens.dp(320), 0, 0);
            }
            previewContainer.setLayoutParams(params);
            contentLayout.addView(previewContainer);
            // The cover's setBackgroundColor override: any non-transparent color shows a black
            // inner panel with a 2 pixel margin, so the outer color forms a thin frame, and a
            // centered "Preview" label. TRANSPARENT hides the label and clears the panel, so the
            // rendered page beneath shows through. The panel and label are created lazily on the
            // first non-transparent call.
            previewView = new RelativeLayout(contentLayout.getContext()) {

                private TextView previewLabel;
                private RelativeLayout previewLabelLayout;

                @Override
                public void setBackgroundColor(int color) {
                    super.setBackgroundColor(color);
                    if (color == Color.TRANSPARENT) {
                        if (previewLabel != null) {
                            previewLabel.setVisibility(View.INVISIBLE);
                            previewLabelLayout.setBackgroundColor(color);
                        }
                    } else {
                        if (previewLabelLayout == null) {
                            previewLabelLayout = new RelativeLayout(getContext());
                            previewLabelLayout.setBackgroundColor(Color.BLACK);
                            RelativeLayout.LayoutParams previewLabelLayoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            previewLabelLayoutParams.setMargins(2, 2, 2, 2);
                            previewLabelLayout.setLayoutParams(previewLabelLayoutParams);
                            addView(previewLabelLayout);

                            previewLabel = new TextView(previewLabelLayout.getContext());
                            previewLabel.setText("Preview");
                            previewLabel.setTextColor(Color.WHITE);
                            previewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(20));
                            RelativeLayout.LayoutParams previewLabelParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The Dimens.dp(120) top margin lowers the text inside the panel, and
                            // center alignment centers it horizontally.
                            previewLabelParams.setMargins(0, Dimens.dp(120), Dimens.dp(0), 0);
                            previewLabel.setLayoutParams(previewLabelParams);
                            previewLabel.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
                            previewLabelLayout.addView(previewLabel);
                        } else {
                            previewLabel.setVisibility(View.VISIBLE);
                            previewLabelLayout.setBackgroundColor(Color.BLACK);
                        }
                    }
                }

                // Consumes every touch without passing it on; since the cover lies above the
                // container at the same bounds, the rendered preview never gets input.
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    return true;
                }
            };
            // This first gray color creates the label panel.
            previewView.setBackgroundColor(Color.GRAY);

            if (Dimens.isPortrait()) {
                params = new RelativeLayout.LayoutParams(Dimens.dp(300), Dimens.dp(480));
                params.setMargins(Dimens.dp(460), Dimens.dp(630), 0, 0);
            } else {
                params = new RelativeLayout.LayoutParams(Dimens.dp(480), Dimens.dp(300));
                params.setMargins(Dimens.dp(700), Dimens.dp(320), 0, 0);
            }
            previewView.setLayoutParams(params);
            contentLayout.addView(previewView);

            // Holder 89 by 80: in portrait it is aligned to the bottom with margins 360 and 840,
            // in landscape it sits beside the preview at 1190 and 330.
            previewSwitchHolder = new RelativeLayout(contentLayout.getContext());
            params = new RelativeLayout.LayoutParams(Dimens.dp(89), Dimens.dp(80));
            if (Dimens.isPortrait()) {
                params.setMargins(Dimens.dp(360), Dimens.dp(840), 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.setMargins(Dimens.dp(1190), Dimens.dp(330), 0, 0);
            }
            previewSwitchHolder.setLayoutParams(params);
            contentLayout.addView(previewSwitchHolder);
            previewSwitch = new ToggleSwitch(previewSwitchHolder.getContext());
            params = new RelativeLayout.LayoutParams(Dimens.dp(89), Dimens.dp(60));
            previewSwitch.setLayoutParams(params);
            previewSwitchHolder.addView(previewSwitch);
            previewSwitch.setLabel("", 0);
            // Only the exact stored string "false" turns the preview off; a missing or any other
            // value leaves it on. The status text below uses the same test.
            if ("false".equals(IRControlApplication.getPreference("PagePreview"))) {
                previewSwitch.setBackgroundResource(R.drawable.switchoff);
                previewSwitch.setChecked(false);
            } else {
                previewSwitch.setBackgroundResource(R.drawable.switchon);
                previewSwitch.setChecked(true);
            }
            // Branches on isChecked() when clicked: on shows the preview if a page is selected,
            // off removes the rendered preview and the gray color brings the label cover back. The
            // new state is stored as "true" or "false" under "PagePreview".
            previewSwitch.setOnClickListener(new ClickListener() {

                @Override
                public void onClicked(View v) {
                    if (previewSwitch.isChecked()) {
                        previewSwitch.setBackgroundResource(R.drawable.switchon);
                        previewStatusText.setText("Preview on");
                        if (pageList.getSelectedItem() != null) {
                            showPreview();
                        }
                    } else {
                        previewSwitch.setBackgroundResource(R.drawable.switchoff);
                        previewStatusText.setText("Preview off");
                        clearPreview();
                        previewView.setBackgroundColor(Color.GRAY);
                    }
                    IRControlApplication.setPreference("PagePreview", previewSwitch.isChecked() ? "true" : "false");
                }
            });
            previewStatusText = new TextView(previewSwitchHolder.getContext());
            previewStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(16));
            RelativeLayout.LayoutParams paramsText;
            paramsText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsText.setMargins(Dimens.dp(4), 0, 0, 0);
            paramsText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            previewStatusText.setLayoutParams(paramsText);
            previewSwitchHolder.addView(previewStatusText);
            if ("false".equals(IRControlApplication.getPreference("PagePreview"))) {
                previewStatusText.setText("Preview off");
            } else {
                previewStatusText.setText("Preview on");
            }
            previewStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(16));
            previewStatusText.setTextColor(Colors.TEXT_COLOR);
        }
        return view;
    }

    /**
     * Opens a PageActionDialog on the given page. On confirm the rows refresh, the page's
     * fragments and the fragment list are cleared, the page is handed to the panel and its
     * fragments are fetched again through loadFragments before the registry is saved.
     */
    public void importPage(final PageModel currentPage) {
        PageActionDialog dlg = new PageActionDialog() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                pageAdapter.notifyDataSetChanged();
                currentPage.clearFragments();
                fragmentAdapter.clear();
                markDirty();
                pageList.addItem(currentPage);
                loadFragments(currentPage);
                persistChanges();
            }
        };
        dlg.setPage(currentPage);
        dlg.show();
    }

    /**
     * Sets busy and empties the list at once, calls setState(2) on the page on a background task,
     * then on the UI thread fills the list from getFragments, sets the add button and clears busy.
     * A null model returns before busy is set.
     */
    private void loadFragments(final PageModel model) {
        if (model == null) {
            return;
        }
        activity.setBusy(true);
        fragmentAdapter.clear();
        TaskRunner.execute(new Task() {

            @Override
            public void run() {
                model.setState(2);
                TaskRunner.runOnUi(new Task() {

                    @Override
                    public void run() {
                        ControlFactory[] fragments = model.getFragments();
                        // Emptying the list again here makes each finished load replace the rows;
                        // without it two overlapping loads would append both results.
                        fragmentAdapter.clear();
                        fragmentAdapter.addAll(fragments);
                        // Once loading finishes, the add button follows the page selection's rule: never
                        // for Widget pages, nor for a Notification page that has a BIGNOTIFICATION.
                        fragmentList.getAddButton().setEnabled(!PageType.Widget.name().equals(model.getKind()) &&
                                !(PageType.Notification.name().equals(model.getKind()) && model.getFragment(FragmentType.BIGNOTIFICATION) != null));
                        activity.setBusy(false);
                    }
                });
            }
        }, "Page Builer");
    }

    /**
     * Offers only types the page does not have yet, never COMPOSITE, ELEMENT or VIEW. CONTEXT and
     * CONTEXT1 to CONTEXT3 exclude each other, and each numbered context needs its subpage.
     * SUBPAGE3 needs SUBPAGE1 and SUBPAGE2, WIDGET needs a Widget page, and Notification pages get
     * only NOTIFICATION and BIGNOTIFICATION. Example: a Notification page that has NOTIFICATION is
     * offered just BIGNOTIFICATION; once it has both, the list is empty and no dialog opens.
     */
    private void showAddFragmentDialog(final PageModel page) {
        final List<FragmentType> values = new ArrayList<>();
        for (FragmentType type : FragmentType.values()) {
            if (page.getFragment(type) == null &&
                    !type.equals(FragmentType.COMPOSITE) &&
                    !type.equals(FragmentType.ELEMENT)) {
                if (type.equals(FragmentType.CONTEXT) && (
                        page.getFragment(FragmentType.CONTEXT1) != null ||
                                page.getFragment(FragmentType.CONTEXT2) != null ||
                                page.getFragment(FragmentType.CONTEXT3) != null)) {
                    continue;
                }
                if (type.equals(FragmentType.CONTEXT1) && (
                        page.getFragment(FragmentType.CONTEXT) != null ||
                                page.getFragment(FragmentType.SUBPAGE1) == null)) {
                    continue;
                }
                if (type.equals(FragmentType.CONTEXT2) && (
                        page.getFragment(FragmentType.CONTEXT) != null ||
                                page.getFragment(FragmentType.SUBPAGE2) == null)) {
                    continue;
                }
                if (type.equals(FragmentType.CONTEXT3) && (
                        page.getFragment(FragmentType.CONTEXT) != null ||
                                page.getFragment(FragmentType.SUBPAGE3) == null)) {
                    continue;
                }
                // SUBPAGE2 is offered only once SUBPAGE1 exists.
                if (type.equals(FragmentType.SUBPAGE2) && (
                        page.getFragment(FragmentType.SUBPAGE1) == null)) {
                    continue;
                }
                if (type.equals(FragmentType.SUBPAGE3) && (
                        page.getFragment(FragmentType.SUBPAGE1) == null ||
                                page.getFragment(FragmentType.SUBPAGE2) == null)) {
                    continue;
                }
                if (type.equals(FragmentType.VIEW)) {
                    continue;
                }
                if (type.equals(FragmentType.WIDGET) && !PageType.Widget.name().equals(page.getKind())) {
                    continue;
                }
                if ((type.equals(FragmentType.NOTIFICATION) &&
                        !PageType.Notification.name().equals(page.getKind())) ||
                        (type.equals(FragmentType.BIGNOTIFICATION) &&
                                !PageType.Notification.name().equals(page.getKind()))) {
                    continue;
                }
                if (PageType.Notification.name().equals(page.getKind())
                        && (!type.equals(FragmentType.NOTIFICATION)) &&
                        !type.equals(FragmentType.BIGNOTIFICATION)) {
                    continue;
                }
                values.add(type);
            }
        }
        if (values.size() == 0) {
            return;
        }
        final Object[] items = values.toArray();
        // Dialog size is 450 by 280 on tablets and 680 by 400 on phones.
        PanelDialogBase dlg = new PanelDialogBase(activity, Dimens.dp(Dimens.isTablet() ? 450 : 680), Dimens.dp(Dimens.isTablet() ? 280 : 400)) {
            private EnumSpinner typeSpinner;

            @Override
            public void buildContent(RelativeLayout layout, Object model) {
                FormBuilder form = new FormBuilder(layout, 2);
                form.setTextSize(Dimens.sp(Dimens.isTablet() ? 20 : 30));
                form.beginForm();
                form.setRowHeight(Dimens.dp(50));
                form.setRowSpacing(Dimens.dp(30));
                if (Dimens.isTablet()) {
                    form.setColumnWidths(new int[]{Dimens.dp(150), Dimens.dp(200)});
                } else {
                    form.setColumnWidths(new int[]{Dimens.dp(220), Dimens.dp(320)});
                }
                form.addLabel("Fragment Type");
                typeSpinner = form.createEnumSpinner();
                // The spinner offers only the filtered types.
                typeSpinner.setInput(items);
                form.addField(typeSpinner, true);
            }

            @Override
            public void onOk() {
                if (typeSpinner.getSelectedItem() != null) {
                    FragmentType type = (FragmentType) typeSpinner.getSelectedItem();
                    page.addFragment(type);
                    fragmentAdapter.add(page.getFragment(type));
                    if (type.equals(FragmentType.SUBPAGE1)) {
                        page.addFragment(FragmentType.SUBPAGE2);
                        fragmentAdapter.add(page.getFragment(FragmentType.SUBPAGE2));
                    }
                    page.save();
                    markDirty();
                    super.onOk();
                    persistChanges();
                }
            }
        };
        dlg.show();
        dlg.setTitle("Create Fragment");
        // OK is enabled explicitly once the dialog is shown.
        dlg.getOk().setEnabled(true);
    }

    /**
     * On confirm the new page is registered with the helper, saved through PageStorage, given
     * state 2 and put into the list at its sorted place after the registry is saved. If the
     * registry reports a navigation, a dialog on the UI thread asks whether to add it to the main
     * page.
     */
    public void createNewPage() {
        PageActionDialog inputDlg = new PageActionDialog() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                PageModel newPage = getNewPage();
                activity.getHelper().addPage(newPage);
                PageStorage.savePage(newPage);
                fragmentAdapter.clear();
                newPage.setState(2);
                markDirty();
                persistChanges();
                insertPageSorted(newPage);
                if (SetupRegistry.getInstance().hasNavigation()) {
                    TaskRunner.runOnUi(new Task() {
                        @Override
                        public void run() {
                            showNavigationDialog();
                        }
                    });
                }
            }
        };
        inputDlg.show();
    }

    /**
     * On yes the page "Main.xml" gets state 2, the registry's navigation flag is cleared and the
     * main page and the registry are saved.
     */
    private void showNavigationDialog() {
        MessageDialog dlg = new MessageDialog(getActivity()) {

            @Override
            public void onYes() {
                super.onYes();
                PageModel main = SetupRegistry.getInstance().getPage("Main.xml");
                main.setState(2);
                SetupRegistry.getInstance().setNavigation(false);
                main.save();
                markDirty();
                persistChanges();
            }
        };
        dlg.setTitle("Navigation");
        dlg.setMessage("Do you want to create a page navigation on main page?");
        dlg.show();
    }

    /**
     * Sets the registry state to 4; the edit flows here call it before persistChanges.
     */
    private void markDirty() {
        SetupRegistry.getInstance().setState(4);
    }

    private void persistChanges() {
        SetupRegistry.getInstance().save();
    }

    /**
     * Explains that the main page cannot be deleted and asks whether to recreate it. Yes sets the
     * result TRUE. The result callback opens, 200 ms later through titleLayout, a PageActionDialog
     * on "Main.xml" sized to the screen; its confirm resets the page, saves it and saves the
     * registry.
     */
    private void showDeleteMainPageDialog() {
        MessageDialog dlg = new MessageDialog(activity) {
            @Override
            public void buildContent(RelativeLayout layout, Object model) {
                super.buildContent(layout, model);
                TextView warningText = new TextView(layout.getContext());
                warningText.setText("You can't delete the main page!");
                warningText.setTextColor(Colors.TEXT_COLOR);
                warningText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(Dimens.isTablet() ? 20 : 30));
                RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                warningParams.setMargins(Dimens.dp(13), Dimens.dp(26), Dimens.dp(13), 0);
                warningText.setLayoutParams(warningParams);
                warningText.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
                layout.addView(warningText);

                TextView questionText = new TextView(layout.getContext());
                questionText.setText("Creating a new one instead?");
                questionText.setTextColor(Colors.TEXT_COLOR);
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.sp(Dimens.isTablet() ? 20 : 30));
                RelativeLayout.LayoutParams questionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                questionParams.setMargins(Dimens.dp(13), Dimens.dp(82), Dimens.dp(13), 0);
                questionText.setLayoutParams(questionParams);
                questionText.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
                layout.addView(questionText);
                setTitle("Delete Main Page");
            }

            @Override
            public void onYes() {
                setResult(Boolean.TRUE);
                super.onYes();
            }
        };
        dlg.show().setResultCallback(new DialogActivity.ResultCallback() {
            @Override
            public void onResult(Object value) {
                titleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final PageModel newPage = activity.getHelper()
                                .getPage("Main.xml");
                        newPage.setWidth(Dimens.screenWidth());
                        newPage.setHeight(Dimens.screenHeight());
                        PageActionDialog dlg = new PageActionDialog() {
                            @Override
                            public void onConfirm() {
                                super.onConfirm();
                                newPage.reset();
                                newPage.save();
                                markDirty();
                                fragmentAdapter.notifyDataSetChanged();
                                persistChanges();
                            }
                        };
                        dlg.setPage(newPage);
                        dlg.show();
                    }
                }, 200);
            }
        });
    }

    /**
     * Runs on detach; it only clears the preview.
     */
    private void releasePreview() {
        clearPreview();
    }

    /**
     * Runs when there is no switch or it is on. It drops the old preview, shows the gray cover,
     * builds fresh layers in a holder with 2 pixel margins and renders the selected page scaled to
     * the container. The UI thread attaches the containers and builds; a background task attaches
     * the layouts and advances the load, and the completion listener turns the cover transparent
     * on the UI thread.
     */
    private void showPreview() {
        if (previewSwitch == null || previewSwitch.isChecked()) {
            clearPreview();
            previewView.setBackgroundColor(Color.GRAY);
            previewHolder = new RelativeLayout(previewContainer.getContext());
            previewContainer.setBackgroundColor(Color.GRAY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(2, 2, 2, 2);
            previewHolder.setLayoutParams(params);
            previewContainer.addView(previewHolder);
            PageModel page = (PageModel) pageList.getSelectedItem();
            String fileName = page.getFileName();
            previewLoadConfig = new LoadConfig();
            previewLoadConfig.reset();
            previewLoadConfig.setStage(1);
            previewScaler = new PagePreviewScaler(page, page.getWidth(), page.getHeight(), Dimens.density());
            previewRenderer = new ControlParser(fileName, previewScaler, previewLoadConfig);
            previewRenderer.init();
            // Header height is the page's cell size passed through the scaler; Widget,
            // Notification and View pages have no header, so it becomes 0.
            int headerHeight = previewScaler.clampDimensionSize(Dimens.cellSize(page.getHeight(), page.getWidth()));
            if (page.getKind().equals(PageType.Widget.name()) ||
                    page.getKind().equals(PageType.Notification.name()) ||
                    page.getKind().equals(PageType.View.name())) {
                headerHeight = 0;
            }
            // Layers from bottom to top: white page background moved down by the header height, an
            // optional white header strip at the top, and a transparent overlay, also below the
            // header, for the first subpage.
            previewBackground = new RelativeLayout(previewHolder.getContext());
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, headerHeight, 0, 0);
            previewBackground.setLayoutParams(params);
            previewBackground.setBackgroundColor(Color.WHITE);
            previewHolder.addView(previewBackground);
            if (headerHeight != 0) {
                headerBackground = new RelativeLayout(previewHolder.getContext());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
                params.setMargins(0, 0, 0, 0);
                headerBackground.setLayoutParams(params);
                headerBackground.setBackgroundColor(Color.WHITE);
                previewHolder.addView(headerBackground);
            } else {
                headerBackground = null;
            }
            previewOverlay = new RelativeLayout(previewHolder.getContext());
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, headerHeight, 0, 0);
            previewOverlay.setLayoutParams(params);
            previewOverlay.setBackgroundColor(Color.TRANSPARENT);
            previewHolder.addView(previewOverlay);
            if (headerHeight != 0) {
                previewRenderer.getContainer(FragmentType.HEADER).attachTo(headerBackground);
            }
            previewRenderer.getContainer(FragmentType.PAGE).attachTo(previewBackground);
            previewRenderer.build();
            if (previewRenderer.getSubpages().length > 0) {
                previewRenderer.getContainer(FragmentType.SUBPAGE1).attachTo(previewOverlay);
            }
            // The load is set to 100 steps and the worker's single advance(100) completes it. The
            // listener is added before the worker starts so completion cannot happen first, and it
            // removes itself so it fires once.
            previewLoadConfig.setSteps(100);
            previewLoadConfig.addListener(new LoadConfig.LoadCompleteListener() {
                @Override
                public void onComplete() {
                    previewLoadConfig.removeListener(this);
                    TaskRunner.runOnUi(new Task() {
                                           @Override
                                           public void run() {
                                               previewView.setBackgroundColor(Color.TRANSPARENT);
                                           }
                                       }
                    );
                }
            });
            // The worker keeps this preview's parts: a rebuild on the UI thread replaces or clears the fields.
            final ControlParser renderer = previewRenderer;
            final Dimens scaler = previewScaler;
            final LoadConfig loadConfig = previewLoadConfig;
            final RelativeLayout header = headerBackground, background = previewBackground, overlay = previewOverlay;
            TaskRunner.execute(new Task() {
                @Override
                public void run() {
                    //
                    // Post build; Attach layout
                    //
                    if (header != null) {
                        renderer.attach(FragmentType.HEADER, header);
                    }
                    renderer.attachLayout(scaler, background, FragmentType.PAGE);
                    if (renderer.getSubpages().length > 0) {
                        // Only the first subpage gets a parser; it shares the renderer's Dimens
                        // and LoadConfig and is stored at parser index 0.
                        ControlParser overlayParser = new ControlParser(renderer.getSubpages()[0], renderer.getDimens(), renderer.getLoadConfig());
                        renderer.setParser(0, overlayParser);
                        overlayParser.attachLayout(scaler, overlay, FragmentType.PAGE);
                    }
                    loadConfig.advance(100);
                }
            }, "Page Preview Processor");
        }
    }

    /**
     * Each step checks for null, so it can be called repeatedly: the renderer is released, the
     * holder is emptied and removed from the container, and the layers are emptied and dropped. It
     * runs before every rebuild, when the switch turns off and on detach.
     */
    private void clearPreview() {
        if (previewRenderer != null) {
            previewRenderer.release();
            previewRenderer = null;
        }
        if (previewHolder != null) {
            previewHolder.removeAllViews();
            previewContainer.removeView(previewHolder);
            previewHolder = null;
        }
        if (previewBackground != null) {
            previewBackground.removeAllViews();
            previewBackground = null;
        }
        if (previewOverlay != null) {
            previewOverlay.removeAllViews();
            previewOverlay = null;
        }
    }

    /**
     * Opens a PageInputDialog on the page. On confirm the registry gets replacePage(page, copy)
     * and addPage(copy), the copy is saved through PageStorage, given state 2 and put into the
     * list at its sorted place.
     */
    public void duplicatePage(final PageModel page) {
        PageInputDialog dlg = new PageInputDialog() {

            @Override
            public void onConfirm() {
                super.onConfirm();
                PageModel copy = getNewPage();
                SetupRegistry.getInstance().replacePage(page, copy);
                SetupRegistry.getInstance().addPage(copy);
                PageStorage.savePage(copy);
                fragmentAdapter.clear();
                copy.setState(2);
                markDirty();
                persistChanges();
                insertPageSorted(copy);
            }
        };
        dlg.setPage(page);
        dlg.show();
    }

    /**
     * Dimens built with the page's own width and height, mapping page sizes to the preview size.
     * It reads previewContainer's params on each call, so once the params change for a new
     * orientation, later rebuilds use the new size.
     */
    private class PagePreviewScaler extends Dimens {
        private PageModel page;

        public PagePreviewScaler(PageModel page, int width, int height, int density) {
            super(width, height, density);
            this.page = page;
        }

        /**
         * Integer math, multiply before divide: with params width 480 and page width 1280, 100
         * becomes 100 * 480 / 1280 = 37 (37.5 truncated). With no page the value passes through.
         */
        private int scaleWidth(int width) {
            if (page == null) {
                return width;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            return width * params.width / page.getWidth();
        }

        /**
         * Same as scaleWidth on the height: params height 300 and page height 800 turn 100 into
         * 37.
         */
        private int scaleHeight(int height) {
            if (page == null) {
                return height;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            return height * params.height / page.getHeight();
        }

        /**
         * Percentage factors from left to right in integer math. With params 480 by 300, page 1280
         * by 800 and screen 1280 by 800: div1 = 300 * 100 / 800 = 37, then * 1280 / 1280 = 37;
         * div2 = 480 * 100 / 1280 = 37, then * 800 / 800 = 37. The base scaled value is multiplied
         * by 37 / 100.
         */
        @Override
        public float scaleValue(int value) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            int div1 = params.height * 100 / page.getHeight() * page.getWidth() / Dimens.screenWidth();
            int div2 = params.width * 100 / page.getWidth() * page.getHeight() / Dimens.screenHeight();
            return super.scaleValue(value) * Math.min(div1, div2) / 100f;
        }

        @Override
        public int clampDimension(int dimension) {
            // MATCH_PARENT and WRAP_CONTENT are flags, not sizes, so they pass through unscaled.
            if (dimension == RelativeLayout.LayoutParams.MATCH_PARENT || dimension == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                return dimension;
            }
            // The smaller of the two scales keeps the page inside the preview: 100 becomes min(37,
            // 37) = 37 in the example above.
            return Math.min(scaleWidth(dimension), scaleHeight(dimension));
        }

        @Override
        public int clampDimensionSize(int dimension) {
            // Same rule as clampDimension; showPreview uses it for the header height.
            if (dimension == RelativeLayout.LayoutParams.MATCH_PARENT || dimension == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                return dimension;
            }
            return Math.min(scaleWidth(dimension), scaleHeight(dimension));
        }
    }

    /**
     * Finds the first row whose lower case title sorts after the new one and inserts there, or
     * appends when none does, so a title equal to an existing one goes after it. Example: rows
     * "alpha", "Gamma" and new "Beta" give index 1, between them.
     */
    public void insertPageSorted(PageModel currentPage) {
        int index = -1;
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            if (pageAdapter.getItem(i).getTitle().toLowerCase().compareTo(currentPage.getTitle().toLowerCase()) > 0) {
                index = i;
                break;
            }
        }
        if (index ==  -1) {
            pageAdapter.add(currentPage);
        } else {
            pageAdapter.insert(currentPage, index);
        }
        pageList.addItem(currentPage);
    }

    /**
     * Empty interface; here its only use is the instanceof test in onAttach.
     */
    public interface PageSetupHost {

    }
}
