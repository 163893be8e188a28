/*
 * Runs a layered drawing editor around a CustomSurfaceView, with a horizontal tool strip, a left
 * drawer of swappable fragment panels and a right drawer listing layers. Tool taps reach
 * swithLeftDrawerLayout through ToolAdapter, which may add a line, text or photo layer, picks a
 * panel and slides the drawers. Drawer visibility changes only when a slide animation ends, and
 * those end listeners resync the line toolbar and text box with the focused layer. File, camera
 * and gallery results are posted to a main-thread handler that adds photo layers or parses wex
 * files, and layers report redraws and selection back so the layer list stays current.
 */
package com.obletia.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.bhbrowser.lib.SelectMode;
import com.beardedhen.bhbrowser.views.FileBrowserActivity;
import com.obletia.mobile.model.ArtFrameLayer;
import com.obletia.mobile.model.BasePaper;
import com.obletia.mobile.model.ClickLayerListListener;
import com.obletia.mobile.model.GestureEvent;
import com.obletia.mobile.model.Layer;
import com.obletia.mobile.model.LayerOnDraw;
import com.obletia.mobile.model.LayerOnGesture;
import com.obletia.mobile.model.LayerRedrawListener;
import com.obletia.mobile.model.LineLayer;
import com.obletia.mobile.model.PhotoLayer;
import com.obletia.mobile.model.Shape;
import com.obletia.mobile.model.TState;
import com.obletia.mobile.model.TextLayer;
import com.obletia.mobile.model.ToSaveSt;
import com.obletia.mobile.widget.CustomSurfaceView;
import com.obletia.mobile.widget.PermissionUtils;
import com.obletia.mobile.widget.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Serves as the redraw listener for the art frame, line and photo layers it creates and for the
 * surface view, as the click target of the layer list, and as the permission result callback.
 * Fields are filled in a fixed order by onCreate: views in initView, then the surface view,
 * fragments and adapters in initData. Most handlers read those fields without null checks, so they
 * assume onCreate has finished.
 */
public class MainActivity extends AppCompatActivity implements LayerRedrawListener, ClickLayerListListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request codes passed to startActivityForResult; onActivityResult routes on these four
     * values, so each must stay distinct.
     */
    public static final int toGalleryFlag = 1001;
    public static final int toCameraFlag = 1002;
    public static final int REQUEST_CODE_OPEN = 1003;
    public static final int REQUEST_CODE_SAVEAS = 1004;
    /**
     * Panel containers of the left drawer; for each panel tool, swithLeftDrawerLayout makes one of
     * menuView, artFrameView, artFramePhotoView and lineInfoView visible and the other three
     * invisible.
     */
    private LinearLayout menuView;
    private LinearLayout artFrameView;
    private LinearLayout artFramePhotoView;
    private LinearLayout lineInfoView;
    private LinearLayout mLineToolBarView;
    private LinearLayout mInputTextView;
    private EditText mInputText;

    private Button mMenuBt;
    private Button mShowTopBt;
    private Button mHideTopBt;
    private Button erasureBT;
    private Button backBT;
    private Button forwardBT;

    private LinearLayout mLeftDrawView;
    private LinearLayout mRightDrawView;

    private LinearLayout mPaperSelectView;
    private LinearLayout mContentView;

    /**
     * Layer added to the surface view at position 0 in initData; shape, photo and frame width
     * choices from the fragments are applied to it.
     */
    private ArtFrameLayer mArtFrameLayer;
    private MenuFragment mMenuFragment;
    private ArtFrameFragment mArtFrameFragment;
    private PaperSelectFragment mPaperSelectFragment;
    private ArtFramePhotoFragment mArtFramePhotoFragment;
    private LineFragment mLineFragment;

    private CustomSurfaceView mCustomSurfaceView;

    private LinearLayout mDrawContent;

    //左右动画
    Animation inFromLeftAnimation;
    /**
     * Loaded in initAnim. Their end listeners, not the show and hide calls, set the drawers'
     * visibility, so visibility tests elsewhere reflect the last slide that finished.
     */
    Animation inFromRightAnimation;
    Animation outToLeftAnimation;
    Animation outToRightAnimation;

    /**
     * Set by the show and hide top buttons just before onFullAction, which reads it to hide or
     * restore the app bar.
     */
    boolean isFullScreen = false;
    private LinearLayout mShowToolbarView;
    private AppBarLayout mAppBarLayout;
    private Handler mHandler = new Handler();
    //菜单界面
    private MenuFragment.onMenuListener menuListener = new MenuFragment.onMenuListener() {
        @Override
        public void onMenu(MenuFragment.MenuEvent event) {
            // Opens the file browser in file-pick mode at the external storage root, with hidden
            // files shown and only png, jpg and wex listed. The chosen path returns in
            // onActivityResult under REQUEST_CODE_OPEN, where its suffix picks between an image
            // layer and wex parsing.
            if (MenuFragment.MenuEvent.OPEN == event) {
                ArrayList<String> mFilterExtension = new ArrayList<String>(); // the list of filter file extensions
                mFilterExtension.add("png");
                mFilterExtension.add("jpg");
                mFilterExtension.add("wex");
                final Intent intent = new Intent(MainActivity.this, FileBrowserActivity.class);
                intent.putExtra("FB_START_DIR", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("FB_SHOW_HIDDEN_FILES", true);
                intent.putExtra("FB_SELECT_MODE", SelectMode.FILE);
                intent.putExtra("FB_FILE_EXTENSIONS", mFilterExtension);
                intent.putExtra("FB_BROWSER_TITLE", MainActivity.this.getString(R.string.menu_open));
                startActivityForResult(intent, REQUEST_CODE_OPEN);
            }

            // Save mode lists only png and jpg. onActivityResult renders the paper with
            // getPrintPaper(false) and writes it to the chosen path together with the extension
            // the browser returns.
            if (MenuFragment.MenuEvent.SAVE == event) {
                ArrayList<String> mFilterExtension = new ArrayList<String>(); // the list of filter file extensions
                mFilterExtension.add("png");
                mFilterExtension.add("jpg");
                final Intent intent = new Intent(MainActivity.this, FileBrowserActivity.class);
                intent.putExtra("FB_START_DIR", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("FB_SELECT_MODE", SelectMode.SAVE);
                intent.putExtra("FB_FILE_EXTENSIONS", mFilterExtension);
                intent.putExtra("FB_BROWSER_TITLE", MainActivity.this.getString(R.string.menu_saveas));
                startActivityForResult(intent, REQUEST_CODE_SAVEAS);
            }

            // Puts the art frame back on the app's default shape before reInit, the same shape
            // initData applies at launch.
            if (MenuFragment.MenuEvent.NEW == event) {
                mArtFrameLayer.setArtFrameShape(App.getInstance().getDefaultShape());
                mCustomSurfaceView.reInit();
            }

            // Prints the same rendering that save-as writes, scaled to fit the page; nothing
            // happens when the surface view yields no bitmap.
            if (MenuFragment.MenuEvent.PRINT == event) {
                if (mCustomSurfaceView != null) {
                    Bitmap saveBitmap = mCustomSurfaceView.getPrintPaper(false);
                    if (saveBitmap != null) {
                        PrintHelper printHelper = new PrintHelper(MainActivity.this);
                        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        printHelper.printBitmap("Print Bitmap", saveBitmap);
                    }
                }
            }
        }
    };

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: setActionBar looks up the app bar that onFullAction toggles, and initView
        // binds the containers and recycler views that initData then fills. initData ends in
        // initFragment, which selects the menu panel, and the last call here then switches to the
        // graph panel so frame shapes are the panel shown after launch.
        setActionBar();
        initView();
        initData();
        swithLeftDrawerLayout(R.drawable.ic_graph);
        Log.e("MainActivity", "onCreate");
    }

    boolean reShow = false;

    /**
     * Loads the four slide animations and attaches end listeners that carry the real state
     * changes: drawers become VISIBLE or GONE only when a slide ends, and on closing they restore
     * the line toolbar and text box for whichever layer has focus.
     */
    private void initAnim() {
        inFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        outToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
        inFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        outToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);

        inFromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With the left drawer open, the line toolbar is hidden but keeps its space
                // (INVISIBLE) and the text box is removed from the layout.
                mLeftDrawView.setVisibility(View.VISIBLE);
                mLineToolBarView.setVisibility(View.INVISIBLE);
                mInputTextView.setVisibility(View.GONE);
            }
        });

        outToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing the left drawer brings the line toolbar back only when the focused layer
                // is a LineLayer.
                mLeftDrawView.setVisibility(View.GONE);
                if (mCustomSurfaceView.getFoucsLayer() instanceof LineLayer) {
                    mLineToolBarView.setVisibility(View.VISIBLE);
                } else {
                    mLineToolBarView.setVisibility(View.INVISIBLE);
                }
                if (mCustomSurfaceView.getFoucsLayer() instanceof TextLayer) {
                    mInputTextView.setVisibility(View.GONE);
                    // For a focused text layer, copies its text into the EditText, mapping null or
                    // empty to "", and hands the same string to the surface view. setText fires
                    // the TextWatcher from initView, which writes that same string back into the
                    // layer. The text box stays GONE in both branches.
                    if (mCustomSurfaceView.getFoucsLayer() instanceof LayerOnDraw && mInputText != null) {
                        LayerOnDraw layerOnDraw = (LayerOnDraw) mCustomSurfaceView.getFoucsLayer();
                        mInputText.setText(TextUtils.isEmpty(layerOnDraw.getText()) ? "" : layerOnDraw.getText());
                        mCustomSurfaceView.setInputString(TextUtils.isEmpty(layerOnDraw.getText()) ? "" : layerOnDraw.getText());
                    }
                } else {
                    mInputTextView.setVisibility(View.GONE);
                }
            }
        });


        inFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Refreshes the layer list once it is fully shown, so rows match layers added or
                // refocused while the drawer was closed.
                mRightDrawView.setVisibility(View.VISIBLE);
                mLineToolBarView.setVisibility(View.INVISIBLE);
                if (layerAdapter != null) {
                    layerAdapter.notifyDataSetChanged();
                }
            }
        });

        outToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same restore as closing the left drawer: line toolbar for a focused LineLayer,
                // text sync for a focused TextLayer.
                mRightDrawView.setVisibility(View.GONE);
                if (mCustomSurfaceView.getFoucsLayer() instanceof LineLayer) {
                    mLineToolBarView.setVisibility(View.VISIBLE);
                } else {
                    mLineToolBarView.setVisibility(View.INVISIBLE);
                }

                if (mCustomSurfaceView.getFoucsLayer() instanceof TextLayer) {
                    mInputTextView.setVisibility(View.GONE);

                    if (mCustomSurfaceView.getFoucsLayer() instanceof LayerOnDraw && mInputText != null) {
                        LayerOnDraw layerOnDraw = (LayerOnDraw) mCustomSurfaceView.getFoucsLayer();
                        mInputText.setText(TextUtils.isEmpty(layerOnDraw.getText()) ? "" : layerOnDraw.getText());
                        mCustomSurfaceView.setInputString(TextUtils.isEmpty(layerOnDraw.getText()) ? "" : layerOnDraw.getText());
                    }
                } else {
                    mInputTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showLeftDrawView() {
        // clearAnimation cancels a slide still running on this drawer before the new one starts,
        // so opening and closing do not run on the drawer together.
        mLeftDrawView.clearAnimation();
        mLeftDrawView.startAnimation(inFromLeftAnimation);
    }

    private void hideLeftDrawView() {
        mLeftDrawView.clearAnimation();
        mLeftDrawView.startAnimation(outToLeftAnimation);
    }

    private void showRightDrawView() {
        mRightDrawView.clearAnimation();
        mRightDrawView.startAnimation(inFromRightAnimation);
    }

    private void hideRightDrawView() {
        mRightDrawView.clearAnimation();
        mRightDrawView.startAnimation(outToRightAnimation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("MainActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        // Builds the model and wires the fragment callbacks before creating the surface view. The
        // layer adapter is given the list returned by getDrawLayers, so every later
        // notifyDataSetChanged re-reads that list.
        mArtFrameLayer = new ArtFrameLayer(this, 0.0, 0.0, 300.0, 300.0);
        mArtFrameFragment = ArtFrameFragment.getInstance();
        mMenuFragment = MenuFragment.getInstance();
        mPaperSelectFragment = PaperSelectFragment.getInstance();
        mLineFragment = LineFragment.getInstance();
        mPaperSelectFragment.setOnSelectPaperLinstener(new PaperSelectFragment.onSelectPaperLinstener() {
            @Override
            public void selectPaperCallBack(BasePaper paper) {
                // A paper chosen in the paper panel goes straight to the surface view.
                mCustomSurfaceView.setBasePaper(paper);
            }
        });
        mArtFramePhotoFragment = ArtFramePhotoFragment.getInstance();
        mArtFrameFragment.setClickShapeLinster(new ArtFrameFragment.onClickShapeView() {
            @Override
            public void clickShapeCallBack(Shape shape) {
                // A shape pick updates both the layer and the photo fragment so the photo panel
                // matches the new shape, selects index 0, where the art frame layer was added, and
                // closes the left drawer if it is open.
                mArtFrameLayer.setArtFrameShape(shape);
                mArtFramePhotoFragment.setArtFrameShape(shape);
                onClickLayer(0);
                if (mLeftDrawView.getVisibility() == View.VISIBLE) {
                    hideLeftDrawView();
                }
            }
        });

        mArtFramePhotoFragment.setClickPhotoLinster(new ArtFramePhotoFragment.onClickPhotoView() {
            @Override
            public void clickPhotoCallBack(String photo) {
                // A photo pick goes to the art frame layer, refocuses index 0 and closes the left
                // drawer the same way as a shape pick.
                mArtFrameLayer.setArtFramePhoto(photo);
                onClickLayer(0);
                if (mLeftDrawView.getVisibility() == View.VISIBLE) {
                    hideLeftDrawView();
                }
            }
        });
        mArtFramePhotoFragment.setSelectFrameWidthLinster(new ArtFramePhotoFragment.onSelectFrameWidth() {
            @Override
            public void selectFrameWidthCallBack(int index) {
                mArtFrameLayer.setFrameWidthIndex(index);
            }
        });

        mMenuFragment.setOnMenuListener(menuListener);
        // The default shape is applied to the layer and to the photo fragment up front, so both
        // agree before the user picks anything.
        mArtFrameLayer.setArtFrameShape(App.getInstance().getDefaultShape());
        mArtFramePhotoFragment.setArtFrameShape(App.getInstance().getDefaultShape());
        mArtFramePhotoFragment.setArtFrameLayer(mArtFrameLayer);
        mCustomSurfaceView = new CustomSurfaceView(this, App.getInstance().getDefaultPapaer());
        mArtFrameLayer.setLayerRedrawListener(this);
        // The art frame layer is registered for redraws first and then added at position 0; every
        // layer added later in this class is passed position 1.
        mCustomSurfaceView.addDrawLayer(mArtFrameLayer, 0);
        mCustomSurfaceView.setLayerRedrawListener(this);

        mArtFrameFragment.setArtFrameLayer(mArtFrameLayer);
        layerAdapter = new LayerAdapter(this, mCustomSurfaceView.getDrawLayers());
        mLayerRecyclerView.setAdapter(layerAdapter);
        // The surface view is added to the content container in code, full width and wrapping its
        // height.
        mDrawContent.addView(mCustomSurfaceView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        initFragment();

        mCustomSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a drawer is open, a touch on the canvas only closes it and returns true,
                // so the view's own touch handling never sees that touch. The right drawer is
                // checked first. With both drawers closed it returns false and the touch reaches
                // the canvas.
                if (mRightDrawView.getVisibility() == View.VISIBLE) {
                    hideRightDrawView();
                    return true;
                } else if (mLeftDrawView.getVisibility() == View.VISIBLE) {
                    hideLeftDrawView();
                    return true;
                }
                return false;
            }
        });
    }

    private void initFragment() {
        // Each fragment replaces the content of its own container in a separate commit. Commits
        // run asynchronously, so the panels appear after onCreate returns. The call at the end
        // selects the menu panel.
        getSupportFragmentManager().beginTransaction().replace(R.id.paperselectpanel, mPaperSelectFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.menucontent, mMenuFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.artcontent, mArtFrameFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.photocontent, mArtFramePhotoFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.linecontent, mLineFragment).commit();
        swithLeftDrawerLayout(R.id.menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the left drawer, otherwise the right drawer, otherwise goes to exit, and
        // returns false in each of those branches; other keys get the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLeftDrawView != null && mLeftDrawView.getVisibility() == View.VISIBLE) {
                hideLeftDrawView();
            } else if (mRightDrawView != null && mRightDrawView.getVisibility() == View.VISIBLE) {
                hideRightDrawView();
            } else {
                exit();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void exit() {
        // Two back presses within 2000 ms finish the activity. E.g. presses at 10,000 and 11,500
        // ms: the first shows the hint and stores 10,000, the second sees 1,500, not over 2000,
        // and finishes. A second press at 12,500 would see 2,500 instead and only show the hint
        // again, restarting the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitapphint),
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MainActivity", "onResume");
        if (mCustomSurfaceView != null) {
            // Resumes the surface view 10 ms later through the message handler rather than at
            // once, while onPause pauses it immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSurfaceView.resume();
                }
            }, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("MainActivity", "onPause");
        if (mCustomSurfaceView != null) {
            mCustomSurfaceView.pause();
        }
    }

    /**
     * Drawable ids from R.array.toolbaric, one per tool-strip cell; the id itself is the value
     * swithLeftDrawerLayout switches on.
     */
    private TypedArray mToolIcons;
    private RecyclerView mRecyclerView;
    private RecyclerView mLayerRecyclerView;

    /**
     * Binds views and listeners and sets up both recycler views, then loads the animations and
     * starts the left drawer's opening slide. initAnim must run before showLeftDrawView because
     * the slide uses the animations it loads. mDrawContent and mContentView look up the same
     * contentview id.
     */
    private void initView() {
        menuView = (LinearLayout) findViewById(R.id.menucontent);
        artFrameView = (LinearLayout) findViewById(R.id.artcontent);
        artFramePhotoView = (LinearLayout) findViewById(R.id.photocontent);
        lineInfoView = (LinearLayout) findViewById(R.id.linecontent);
        mLineToolBarView = (LinearLayout) findViewById(R.id.linetoolbar);
        mInputTextView = (LinearLayout) findViewById(R.id.inputtextview);
        mInputText = (EditText) findViewById(R.id.inputtext);
        mLeftDrawView = (LinearLayout) findViewById(R.id.leftdrawer);
        mRightDrawView = (LinearLayout) findViewById(R.id.rightdrawer);
        mPaperSelectView = (LinearLayout) findViewById(R.id.paperselectview);
        mDrawContent = (LinearLayout) findViewById(R.id.contentview);
        mShowToolbarView = (LinearLayout) findViewById(R.id.showtoolbar);

        mContentView = (LinearLayout) findViewById(R.id.contentview);
        mShowTopBt = (Button) findViewById(R.id.showbt);
        mHideTopBt = (Button) findViewById(R.id.back);

        erasureBT = (Button) findViewById(R.id.erasurebt);
        backBT = (Button) findViewById(R.id.backbt);
        forwardBT = (Button) findViewById(R.id.forwardbt);

        // Switches the surface view to erase mode first, then opens the width popup above this
        // button.
        erasureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomSurfaceView != null) {
                    mCustomSurfaceView.setMode(GestureEvent.ERASURE);
                }

                showPopErasureWidthSelectView();
            }
        });

        // Back and forward act on whichever layer has focus and do nothing when no layer is
        // focused.
        backBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomSurfaceView != null) {
                    if (mCustomSurfaceView.getFoucsLayer() != null) {
                        mCustomSurfaceView.getFoucsLayer().onBackupAction();
                    }
                }
            }
        });

        forwardBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomSurfaceView != null) {
                    if (mCustomSurfaceView.getFoucsLayer() != null) {
                        mCustomSurfaceView.getFoucsLayer().onForwardAction();
                    }
                }
            }
        });

        // Every edit pushes the whole current text into the focused layer when it is a
        // LayerOnDraw; with any other layer focused, the typed text goes nowhere.
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCustomSurfaceView != null) {
                    if (mCustomSurfaceView.getFoucsLayer() instanceof LayerOnDraw) {
                        ((LayerOnDraw) mCustomSurfaceView.getFoucsLayer()).setText(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mMenuBt = (Button) findViewById(R.id.menu);
        mMenuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swithLeftDrawerLayout(R.id.menu);
            }
        });
        // The show button leaves full screen and the hide button enters it; both only set the flag
        // and let onFullAction do the work.
        mShowTopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullScreen = false;
                onFullAction();
            }
        });
        mHideTopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullScreen = true;
                onFullAction();
            }
        });
        // The tool strip scrolls horizontally; the layer list uses a default vertical
        // LinearLayoutManager and gets its adapter in initData.
        mToolIcons = getResources().obtainTypedArray(R.array.toolbaric);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        toolAdapter = new ToolAdapter(MainActivity.this, mToolIcons);
        mRecyclerView.setAdapter(toolAdapter);

        mLayerRecyclerView = (RecyclerView) findViewById(R.id.layerrecyclerview);
        mLayerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAnim();
        showLeftDrawView();
    }

    /**
     * Builds a popup with a vertical seek bar over the focused layer's eraser width. When the
     * focused layer is not a LayerOnDraw, the popup still opens but the bar is left unconfigured
     * and unbound.
     */
    private void showPopErasureWidthSelectView() {
        //加载弹窗布局
        View popupView = getLayoutInflater().inflate(R.layout.erasurewidthselect, null);

        final TextView widthtv = (TextView) popupView.findViewById(R.id.widthtv);
        final VerticalSeekBar verticalSeekBar = (VerticalSeekBar) popupView.findViewById(R.id.seekBar2);

        if (mCustomSurfaceView.getFoucsLayer() instanceof LayerOnDraw) {
            final LayerOnDraw layerOnDraw = (LayerOnDraw) mCustomSurfaceView.getFoucsLayer();
            // The bar runs from 0 to the layer's maximum, and only user drags write back, so the
            // setProgress here does not feed into setEarsureWidth.
            verticalSeekBar.setMax(layerOnDraw.getMaxEarsureWidth());
            verticalSeekBar.setProgress(layerOnDraw.getEarsureWidth());
            widthtv.setText("" + layerOnDraw.getEarsureWidth());
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        layerOnDraw.setEarsureWidth(progress);
                        widthtv.setText("" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true); //设置是否点击Popupwindow外关闭Popupwindow
        window.update();
        // The popup view has not been laid out yet, so it is measured with UNSPECIFIED to learn
        // its natural size for positioning.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        int[] location = new int[2];
        erasureBT.getLocationOnScreen(location);
        // Centres the popup horizontally on the button and places its bottom edge at the button's
        // top. E.g. button at x=100, width 80, top y=1500, popup 200 by 300: x = 100 + 40 - 100 =
        // 40, y = 1500 - 300 = 1200.
        window.showAtLocation(erasureBT, Gravity.NO_GRAVITY, location[0] + erasureBT.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
    }

    private ToolAdapter toolAdapter;
    private LayerAdapter layerAdapter;

    private DialogInterface.OnClickListener mGetPhotoListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The item order in R.array.getphotoitems must match: index 0 leads to the camera
            // path, 1 to the gallery, and any other index does nothing.
            switch (which) {
                case 0:
                    checkPermissonOrToCamera();
                    break;
                case 1:
                    checkPermissonOrToGallery();
                    break;
            }
        }
    };

    private void createGetPhotoDialog() {
        // Shows the photo-source list with an empty title; mGetPhotoListener handles the choice.
        String[] items = getResources().getStringArray(R.array.getphotoitems);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, mGetPhotoListener);
        builder.show();
    }

    /**
     * Receives a request code and dispatches on it: 4 leads to the camera and 7 to the gallery,
     * and other codes are ignored. On Android M and later this is the only route to toCamera and
     * toGallery.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

        @Override
        public void onPermissionGranted(int requestCode) {
            // Request codes 4 and 7 must match the ones passed in checkPermissonOrToCamera and
            // checkPermissonOrToGallery.
            switch (requestCode) {
                case 4:
                    toCamera();
                    break;
                case 7:
                    toGallery();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the system result to PermissionUtils together with mPermissionGrant, which is how
        // a granted request reaches toCamera or toGallery.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults,
                mPermissionGrant);
    }

    private void checkPermissonOrToCamera() {
        // Runtime permission requests exist only from Android M, so older versions open the camera
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, 4, mPermissionGrant);
        } else {
            toCamera();
        }
    }

    /**
     * Set in toCamera and read in onActivityResult. It lives only in this instance, so it is null
     * if the activity was recreated while the camera was open.
     */
    private String cameraImagePath;

    private void toCamera() {
        File dir = new File(App.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Every capture targets the same temp.png in App.imageDir, so each new photo overwrites
        // the previous file; mkdirs beforehand ensures the folder exists.
        cameraImagePath = App.imageDir + "/temp.png";

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(cameraImagePath));

        intentFromCapture.putExtra("return-data", false);
        intentFromCapture.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // EXTRA_OUTPUT asks the camera app to write the image to that file; for this request
        // onActivityResult uses only cameraImagePath and never reads the returned intent.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentFromCapture, toCameraFlag);
    }

    private void checkPermissonOrToGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, 7, mPermissionGrant);
        } else {
            toGallery();
        }
    }

    private void toGallery() {
        // Picks from the external image store; onActivityResult resolves the returned content URI
        // to a file path.
        final Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, toGalleryFlag);
    }

    /**
     * Snapshot taken by the copy tool. While it is non-null, the tool strip shows the paste icon
     * in place of copy. It is recycled before each new copy and in onDestroy.
     */
    private Bitmap copyBitmap;
    /**
     * Last and current ids given to swithLeftDrawerLayout; comparing them lets a second tap on the
     * same panel tool close the left drawer. preId is updated only in the panel branch.
     */
    int preId = -1;
    int currentId = -1;

    /**
     * Takes either a tool drawable id from ToolAdapter or R.id.menu. Copy and paste handle the
     * clipboard bitmap, the layer tool toggles the right drawer, and every other id may add a
     * layer, selects a left-drawer panel, closes the right drawer and then opens or closes the
     * left one.
     */
    private void swithLeftDrawerLayout(int id) {
        boolean isshow = false;
        currentId = id;
        // Recycles the previous snapshot before replacing it, then refreshes the tool strip so the
        // copy cell redraws as paste.
        if (id == R.drawable.ic_content_copy_white_48dp) {
            if (mCustomSurfaceView != null) {
                if (copyBitmap != null) {
                    copyBitmap.recycle();
                }
                copyBitmap = mCustomSurfaceView.getCopyArtBitmap();
                toolAdapter.notifyDataSetChanged();
            }
        } else if (id == R.drawable.ic_content_paste_white_48dp) {
            // Each paste gets its own bitmap, since New recycles the pasted layers' bitmaps.
            if (copyBitmap != null) {
                addBitmapTolayer(copyBitmap.copy(copyBitmap.getConfig(), true));
            }
        } else if (id == R.drawable.ic_layer) {
            if (mLeftDrawView.getVisibility() == View.VISIBLE) {
                hideLeftDrawView();
            }

            if (mRightDrawView.getVisibility() == View.VISIBLE) {
                hideRightDrawView();
            } else {
                showRightDrawView();
            }
        } else {
            // Opens the source dialog; isshow stays false, so an open left drawer is closed
            // further down.
            if (id == R.drawable.ic_camera) {
                createGetPhotoDialog();
            }

            if (id == R.drawable.ic_pen) {
                // A new line layer is created only when some other kind of layer has focus; a
                // focused LineLayer is reused. With no focused layer, neither a layer nor the mode
                // changes, but the line panel still opens.
                if (mCustomSurfaceView != null && mCustomSurfaceView.getFoucsLayer() != null && !(mCustomSurfaceView.getFoucsLayer() instanceof LineLayer)) {
                    LineLayer lineLayer = new LineLayer(this);
                    lineLayer.setLayerRedrawListener(this);
                    mCustomSurfaceView.addDrawLayer(lineLayer, 1);
                    mCustomSurfaceView.setMode(GestureEvent.LINE);
                    mLineFragment.setLayerOnDraw(lineLayer);
                } else if (mCustomSurfaceView.getFoucsLayer() instanceof LineLayer) {
                    mCustomSurfaceView.setMode(GestureEvent.LINE);
                    mLineFragment.setLayerOnDraw((LineLayer) mCustomSurfaceView.getFoucsLayer());
                }
                isshow = true;
                lineInfoView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                artFrameView.setVisibility(View.INVISIBLE);
                artFramePhotoView.setVisibility(View.INVISIBLE);
            }

            if (id == R.drawable.ic_text1) {
                // Reuses the focused layer only when it is a Normal TextLayer, and only then sets
                // line mode. Any other focus, including none, adds a new Normal TextLayer. Either
                // way the line panel is bound to the resulting layer and shown.
                if (mCustomSurfaceView != null && mCustomSurfaceView.getFoucsLayer() != null && !(mCustomSurfaceView.getFoucsLayer() instanceof TextLayer)) {
                    TextLayer textLayer = new TextLayer(this, TextLayer.TextType.Normal);
                    mCustomSurfaceView.addDrawLayer(textLayer, 1);
                    mLineFragment.setLayerOnDraw(textLayer);
                } else if (mCustomSurfaceView.getFoucsLayer() instanceof TextLayer && ((TextLayer) mCustomSurfaceView.getFoucsLayer()).getType() == TextLayer.TextType.Normal) {
                    mCustomSurfaceView.setMode(GestureEvent.LINE);
                    mLineFragment.setLayerOnDraw((TextLayer) mCustomSurfaceView.getFoucsLayer());
                } else {
                    TextLayer textLayer = new TextLayer(this, TextLayer.TextType.Normal);
                    mCustomSurfaceView.addDrawLayer(textLayer, 1);
                    mLineFragment.setLayerOnDraw(textLayer);
                }
                isshow = true;
                lineInfoView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                artFrameView.setVisibility(View.INVISIBLE);
                artFramePhotoView.setVisibility(View.INVISIBLE);
            }

            if (id == R.drawable.ic_text2) {
                // Same rule as the Normal text tool, but for the Arc type: only a focused Arc
                // TextLayer is reused, and anything else adds a new Arc layer.
                if (mCustomSurfaceView != null && mCustomSurfaceView.getFoucsLayer() != null && !(mCustomSurfaceView.getFoucsLayer() instanceof TextLayer)) {
                    TextLayer textLayer = new TextLayer(this, TextLayer.TextType.Arc);
                    mCustomSurfaceView.addDrawLayer(textLayer, 1);
                    mLineFragment.setLayerOnDraw(textLayer);
                } else if (mCustomSurfaceView.getFoucsLayer() instanceof TextLayer && ((TextLayer) mCustomSurfaceView.getFoucsLayer()).getType() == TextLayer.TextType.Arc) {
                    mCustomSurfaceView.setMode(GestureEvent.LINE);
                    mLineFragment.setLayerOnDraw((TextLayer) mCustomSurfaceView.getFoucsLayer());
                } else {
                    TextLayer textLayer = new TextLayer(this, TextLayer.TextType.Arc);
                    mCustomSurfaceView.addDrawLayer(textLayer, 1);
                    mLineFragment.setLayerOnDraw(textLayer);
                }

                isshow = true;
                lineInfoView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                artFrameView.setVisibility(View.INVISIBLE);
                artFramePhotoView.setVisibility(View.INVISIBLE);
            }

            // The paper selector is hidden only for the menu; every other id reaching this branch,
            // the camera included, shows it.
            if (id == R.id.menu) {
                mPaperSelectView.setVisibility(View.GONE);
                isshow = true;
                lineInfoView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.VISIBLE);
                artFrameView.setVisibility(View.INVISIBLE);
                artFramePhotoView.setVisibility(View.INVISIBLE);
            } else {
                mPaperSelectView.setVisibility(View.VISIBLE);
            }

            // The graph tool shows the frame-shape panel and the rect tool the frame-photo panel.
            if (id == R.drawable.ic_graph) {
                isshow = true;
                lineInfoView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                artFrameView.setVisibility(View.VISIBLE);
                artFramePhotoView.setVisibility(View.INVISIBLE);
            }
            if (id == R.drawable.ic_rect) {
                isshow = true;
                lineInfoView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.INVISIBLE);
                artFrameView.setVisibility(View.INVISIBLE);
                artFramePhotoView.setVisibility(View.VISIBLE);
            }
            // Any id reaching this branch closes the layer list.
            if (mRightDrawView.getVisibility() == View.VISIBLE) {
                hideRightDrawView();
            }

            // A panel tool opens the left drawer if it is closed, while the camera closes it if
            // open, and so does a second tap on the same tool. E.g. graph, then graph after the
            // slide ends: the first call opens the drawer and sets preId to graph, and the second
            // finds it visible with currentId equal to preId and closes it. A tap during a slide
            // sees the visibility from before that slide.
            if (isshow && mLeftDrawView.getVisibility() != View.VISIBLE) {
                showLeftDrawView();
            } else if ((!isshow || currentId == preId) && mLeftDrawView.getVisibility() == View.VISIBLE) {
                hideLeftDrawView();
            }
            preId = currentId;
        }
    }

    /**
     * Full screen hides the app bar, shows the small bar whose button restores it, and closes both
     * drawers. Leaving full screen only restores the bars and leaves the drawers closed.
     */
    private void onFullAction() {
        if (isFullScreen) {
            mAppBarLayout.setVisibility(View.GONE);
            mShowToolbarView.setVisibility(View.VISIBLE);

            if (mRightDrawView.getVisibility() == View.VISIBLE) {
                hideRightDrawView();
            }
            if (mLeftDrawView.getVisibility() == View.VISIBLE) {
                hideLeftDrawView();
            }
        } else {
            mAppBarLayout.setVisibility(View.VISIBLE);
            mShowToolbarView.setVisibility(View.GONE);
        }
    }

    protected void setActionBar() {
        // Looks up the app bar for onFullAction and, when the layout has a toolbar, installs it as
        // the support action bar without an up button.
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void addBitmapTolayer(Bitmap bitmap) {
        // Wraps a bitmap in a PhotoLayer registered for redraw callbacks and adds it at position
        // 1, the position every other new layer in this class uses.
        if (mCustomSurfaceView != null) {
            PhotoLayer photoLayer = new PhotoLayer(this, bitmap);
            photoLayer.setLayerRedrawListener(this);
            mCustomSurfaceView.addDrawLayer(photoLayer, 1);
        }
    }

    /**
     * Read by ToolAdapter to choose between the copy and paste icon and id for the same cell.
     */
    public Bitmap getCopyBitmap() {
        return copyBitmap;
    }

    /**
     * Reads the next four bytes as a little-endian int. E.g. bytes 01 02 00 00 give 0x00000201 =
     * 513. The file pointer advances past the bytes read, so calls must follow the file's field
     * order.
     */
    public int getSaveIntFromStream(RandomAccessFile dis) throws IOException {
        byte[] buff = new byte[4];
        dis.read(buff);
        ByteBuffer bb = ByteBuffer.wrap(buff);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    /**
     * Same four-byte little-endian read as getSaveIntFromStream, used for the three state words.
     */
    public int getSaveTStateFromStream(RandomAccessFile dis) throws IOException {
        byte[] buff = new byte[4];
        dis.read(buff);
        ByteBuffer bb = ByteBuffer.wrap(buff);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    /**
     * Unpacks three consecutive words into TState by shift and mask; each mask gives the field's
     * width, e.g. 0x7ff is 11 bits and 0x1f is 5. Changing any shift or mask changes how every
     * saved file is read.
     */
    public TState parseTStateFromStream(RandomAccessFile dis) throws IOException {
        TState tState = new TState();
        int dword1 = getSaveTStateFromStream(dis);
        int dword2 = getSaveTStateFromStream(dis);
        int dword3 = getSaveTStateFromStream(dis);

        // Word 1: bits 0 to 7 are single flags, bits 8 to 18 hold frameRotation and bit 19
        // inPrintMode. E.g. 0x00005A05: low byte 0x05 sets showFrame and showText, and (0x5A05 >>
        // 8) & 0x7ff gives frameRotation 0x5A = 90.
        tState.showFrame = (dword1) & 1;
        tState.showClip = (dword1 >> 1) & 1;
        tState.showText = (dword1 >> 2) & 1;
        tState.frameEditing = (dword1 >> 3) & 1;
        tState.borderEditing = (dword1 >> 4) & 1;
        tState.paddingEditing = (dword1 >> 5) & 1;
        tState.stripmode = (dword1 >> 6) & 1;
        tState.landscape = (dword1 >> 7) & 1;
        tState.frameRotation = (dword1 >> 8) & 0x7ff;
        tState.inPrintMode = (dword1 >> 19) & 0x1;

        // Word 2: bits 0 to 15 pagesize, 16 changed, 17 to 20 cache state, 21 to 25 frameIndex, 26
        // to 30 stripNum, 31 alarmOn. The >> is signed, so a word with bit 31 set shifts in ones,
        // but the final & 0x1 still leaves 0 or 1.
        tState.pagesize = dword2 & 0xffff;
        tState.changed = (dword2 >> 16) & 0x1;
        tState.artframeCacheState = (dword2 >> 17) & 0xf;
        tState.frameIndex = (dword2 >> 21) & 0x1f;
        tState.stripNum = (dword2 >> 26) & 0x1f;
        tState.alarmOn = (dword2 >> 31) & 0x1;

        // Word 3: bits 0 to 3 are flags and bits 4 to 11 textureSize; higher bits are not read.
        tState.useH = (dword3) & 0x1;
        tState.thinStrip = (dword3 >> 1) & 0x1;
        tState.expandTexture = (dword3 >> 2) & 0x1;
        tState.copyTexture = (dword3 >> 3) & 0x1;
        tState.textureSize = (dword3 >> 4) & 0xff;
        return tState;
    }

    /**
     * Reads a wex header in stored order, then decodes only the paper section into a PhotoLayer
     * added at position 1. Any exception, including the range check below, is printed and no layer
     * is added.
     */
    public ToSaveSt readToSaveStFile(String wexpath) {
        // Try-with-resources closes the file on every path, including when the range check throws.
        try (RandomAccessFile dis = new RandomAccessFile(wexpath, "r")) {
            ToSaveSt toSaveSt = new ToSaveSt();
            toSaveSt.version = getSaveIntFromStream(dis);
            toSaveSt.state = parseTStateFromStream(dis);

            // Fills the texture array with as many bytes as ToSaveSt allocates for it, so that
            // size fixes where the following ints start.
            dis.read(toSaveSt.texture);
            // Ten ints follow, stored into these fields in exactly this order; only paperAddr and
            // paperLength are used below.
            toSaveSt.artframeX = getSaveIntFromStream(dis);
            toSaveSt.artframeY = getSaveIntFromStream(dis);

            toSaveSt.frameGroup = getSaveIntFromStream(dis);
            toSaveSt.frameId = getSaveIntFromStream(dis);

            toSaveSt.color = getSaveIntFromStream(dis);
            toSaveSt.hcolor = getSaveIntFromStream(dis);

            toSaveSt.paperAddr = getSaveIntFromStream(dis);
            toSaveSt.paperLength = getSaveIntFromStream(dis);

            toSaveSt.textureAddr = getSaveIntFromStream(dis);
            toSaveSt.textureLength = getSaveIntFromStream(dis);

            toSaveSt.borderAddr = getSaveIntFromStream(dis);
            toSaveSt.borderLength = getSaveIntFromStream(dis);

            // The sum is taken in long so it cannot wrap: with paperAddr 2,000,000,000 and
            // paperLength 500,000,000, an int sum would overflow to a negative value and pass,
            // while the long sum 2,500,000,000 exceeds any smaller file length and throws.
            // Negative values are rejected before the array is allocated.
            long fileLength = dis.length();
            if (toSaveSt.paperAddr < 0 || toSaveSt.paperLength < 0
                    || (long) toSaveSt.paperAddr + (long) toSaveSt.paperLength > fileLength) {
                throw new IOException("paper section out of file range");
            }
            byte[] paperbitmap = new byte[toSaveSt.paperLength];
            dis.seek(toSaveSt.paperAddr);
            dis.read(paperbitmap);
            // The paper bytes are decoded as an encoded image, and the result becomes a photo
            // layer registered for redraws.
            Bitmap paperb = BitmapFactory.decodeByteArray(paperbitmap, 0, toSaveSt.paperLength);
            if (mCustomSurfaceView != null) {
                PhotoLayer photoLayer = new PhotoLayer(this, paperb);
                photoLayer.setLayerRedrawListener(this);
                mCustomSurfaceView.addDrawLayer(photoLayer, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MainActivity", "onActivityResult start");
        if (requestCode == toGalleryFlag && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // A null or empty cursor has no row to read, so nothing is posted.
            int columns = cursor != null && cursor.moveToFirst() ? cursor.getColumnCount() : 0;
            String mImagePath = null;
            // Scans the columns for "_data", the media store's file path column, and posts its
            // value once; other columns are only printed.
            for (int i = 0; i < columns; i++) {
                System.out.println(i + "-" + cursor.getColumnName(i) + "-" + cursor.getString(i));
                if (cursor.getColumnName(i).equals("_data")) {
                    mImagePath = cursor.getString(i);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = mImagePath;
                    handler.sendMessage(message);
                    break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Posts the path stored by toCamera; nothing is read from the returned intent.
        if (requestCode == toCameraFlag && resultCode == Activity.RESULT_OK) {
            Message message = new Message();
            message.what = 1;
            message.obj = cameraImagePath;
            handler.sendMessage(message);
        }

        //result of open
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_OPEN) {
            String absPath = data.getStringExtra("FB_RESULT_SELECTED_PATH");
            // The suffix test covers the whole path and is case-sensitive: "photo.JPG" matches
            // neither branch and is ignored.
            if (absPath.endsWith("jpg") || absPath.endsWith("png")) {
                Message message = new Message();
                message.what = 1;
                message.obj = absPath;
                handler.sendMessage(message);
            }
            if (absPath.endsWith("wex")) {
                Message message = new Message();
                message.what = 2;
                message.obj = absPath;
                handler.sendMessage(message);
            }
        }

        // Writes the rendered paper to the chosen path with the extension the browser reports. A
        // false return from App.saveMyBitmap shows a failure toast, and a null rendering saves
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SAVEAS) {
            String absPath = data.getStringExtra("FB_RESULT_SELECTED_PATH");
            Toast.makeText(this, "absPath=" + absPath, Toast.LENGTH_SHORT).show();
            String fileExtension = data.getStringExtra("RS_FILE_EXTENSION");
            if (mCustomSurfaceView != null) {
                Bitmap saveBitmap = mCustomSurfaceView.getPrintPaper(false);
                if (saveBitmap != null) {
                    if (!App.saveMyBitmap(absPath, fileExtension, saveBitmap)) {
                        Toast.makeText(this, "Could not save " + absPath, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        Log.e("MainActivity", "onActivityResult end");
    }

    /**
     * Created on the main thread along with the activity, so messages run there after the posting
     * call returns. what 1 loads an image path into a new PhotoLayer at position 1, what 2 parses
     * a wex file, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String imagePath = (String) msg.obj;
                    if (mCustomSurfaceView != null) {
                        PhotoLayer photoLayer = new PhotoLayer(MainActivity.this, imagePath);
                        photoLayer.setLayerRedrawListener(MainActivity.this);
                        mCustomSurfaceView.addDrawLayer(photoLayer, 1);
                    }
                    break;

                case 2:
                    String wexPath = (String) msg.obj;
                    readToSaveStFile(wexPath);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("MainActivity", "onDestroy");
        if (mCustomSurfaceView != null) {
            mCustomSurfaceView.onDestroyedBitmap();
        }

        if (copyBitmap != null) {
            copyBitmap.recycle();
        }

        copyBitmap = null;
    }

    @Override
    public void onRedrawAction() {
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickLayer(int index) {
        boolean showleft = false;
        if (mCustomSurfaceView != null) {
            if (index >= 0 && index < mCustomSurfaceView.getDrawLayers().size()) {
                mCustomSurfaceView.setGestureLayer(index);
                if (mCustomSurfaceView.getFoucsLayer() instanceof LineLayer) {
                    mLineToolBarView.setVisibility(View.VISIBLE);
                    mCustomSurfaceView.setMode(GestureEvent.LINE);
                    mLineFragment.setLayerOnDraw((LayerOnDraw) mCustomSurfaceView.getFoucsLayer());
                    showleft = true;
                } else {
                    mLineToolBarView.setVisibility(View.GONE);
                }

                if (mCustomSurfaceView.getFoucsLayer() instanceof TextLayer) {
                    mInputTextView.setVisibility(View.GONE);

                    mLineFragment.setLayerOnDraw((LayerOnDraw) mCustomSurfaceView.getFoucsLayer());
                    showleft = true;
                } else {
                    mInputTextView.setVisibility(View.GONE);
                }
            }
        }

        if (mRightDrawView.getVisibility() == View.VISIBLE) {
            hideRightDrawView();
        }

        if (showleft && mLeftDrawView.getVisibility() != View.VISIBLE) {
            showLeftDrawView();
        }
    }

    /**
     * One row per entry of the layer list it was given; each row shows the layer's icon and a
     * focus background, and a tap reports the row's position to onClickLayer.
     */
    private class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ViewHolder> {
        ArrayList<Layer> layers;
        Activity context;

        public LayerAdapter(Activity activity, ArrayList<Layer> layers) {
            context = activity;
            this.layers = layers;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public LinearLayout rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                rootView = (LinearLayout) itemView.findViewById(R.id.rootview);
            }
        }

        @Override
        public LayerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_layer, parent, false);

            return new LayerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LayerAdapter.ViewHolder holder, final int position) {
            final Layer layer = layers.get(position);
            Bitmap bitmap = layer.getIconBitmap();
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            }

            if (layer instanceof LayerOnGesture) {
                // Only layers implementing LayerOnGesture can show the focused background; all
                // others always look normal.
                if (((LayerOnGesture) layer).isFouces()) {
                    holder.rootView.setBackgroundResource(R.drawable.layer_item_foucsbg);
                } else {
                    holder.rootView.setBackgroundResource(R.drawable.layer_item_normalbg);
                }
            } else {
                holder.rootView.setBackgroundResource(R.drawable.layer_item_normalbg);
            }

            // A tap reports the position captured at bind time, so the list must be rebound with
            // notifyDataSetChanged after layers are added or reordered for taps to reach the right
            // layer.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof ClickLayerListListener) {
                        ((ClickLayerListListener) context).onClickLayer(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return layers.size();
        }
    }

    /**
     * One cell per icon id in the typed array; the copy cell switches to the paste icon while a
     * copied bitmap exists.
     */
    private class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ViewHolder> {
        TypedArray icons;
        Activity context;

        public ToolAdapter(Activity activity, TypedArray toolIcons) {
            context = activity;
            icons = toolIcons;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.image);
            }
        }

        @Override
        public ToolAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_tool, parent, false);

            return new ToolAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ToolAdapter.ViewHolder holder, final int position) {
            int resourceId = icons.getResourceId(position, 0);
            // Display and click repeat the same copy-to-paste substitution, so a tap sends the
            // paste id whenever a copy exists, even if the cell has not been rebound since the
            // copy was made.
            if (resourceId == R.drawable.ic_content_copy_white_48dp) {
                if (context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    if (mainActivity.getCopyBitmap() != null) {
                        resourceId = R.drawable.ic_content_paste_white_48dp;
                    }
                }
            }

            holder.imageView.setImageResource(resourceId);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) context;
                        int resourceId = icons.getResourceId(position, 0);
                        if (resourceId == R.drawable.ic_content_copy_white_48dp) {
                            if (context instanceof MainActivity) {
                                if (mainActivity.getCopyBitmap() != null) {
                                    resourceId = R.drawable.ic_content_paste_white_48dp;
                                }
                            }
                        }

                        mainActivity.swithLeftDrawerLayout(resourceId);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The strip's length is the number of entries in R.array.toolbaric.
            return icons.length();
        }
    }
}
