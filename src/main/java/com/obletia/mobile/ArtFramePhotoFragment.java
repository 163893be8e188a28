/*
 * Builds a panel of frame-photo thumbnails grouped under titles, plus controls for the frame
 * effect, frame text, stroke color and frame width, and pushes each choice into the ArtFrameLayer
 * set from outside. onCreate reads the width labels and the shared photo groups from App and
 * builds the thumbnail grid once into mRootPanel. onViewCreated then attaches that panel inside
 * the inflated layout's content panel. Checking the effect box turns the effect on in the layer,
 * picks the first photo of the first group while the layer is in Normal mode, and animates the
 * width panel open or shut. Tapping a thumbnail reports its asset path and checks the effect box,
 * and the spinner reports a 1-based width.
 */
package com.obletia.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletia.mobile.model.ArtFrameLayer;
import com.obletia.mobile.model.ArtFramePhoto;
import com.obletia.mobile.model.DensityUtil;
import com.obletia.mobile.model.Shape;

import java.io.InputStream;
import java.util.ArrayList;

import zhou.colorpalette.ColorSelectDialog;

public class ArtFramePhotoFragment extends Fragment {
	private LinearLayout mContentPanel;
	private LinearLayout mRootPanel;
	private CheckBox frameEffectCB;
	private CheckBox addTextCB;
	private EditText addTextET;
	private boolean isAddframeeffect = false;
	private Button lineColorBt;
	private ColorSelectDialog colorSelectDialog;
	private int lastColor = Color.GREEN;
	private ArtFrameLayer artFrameLayer;

	public void setArtFrameLayer(ArtFrameLayer artFrameLayer) {
		this.artFrameLayer = artFrameLayer;
	}

	public  static  ArtFramePhotoFragment getInstance(){
		return new ArtFramePhotoFragment();
	}

	public  void setSelectFrameWidthLinster(onSelectFrameWidth selectFrameWidth){
		mSelectFrameWidth = selectFrameWidth;
	}

	public  void setClickPhotoLinster(onClickPhotoView clickPhotoView){
		mClickPhotoListener = clickPhotoView;
	}

	public interface onSelectFrameWidth{
		 void selectFrameWidthCallBack(int width);
	}

	public interface onClickPhotoView{
		 void clickPhotoCallBack(String path);
	}

	private  onClickPhotoView mClickPhotoListener;
	private  onSelectFrameWidth mSelectFrameWidth;
	private  LinearLayout mFrameWidthView;
	private Spinner mSpinner;
	private String[] mWidths;
	private MyAdapter myAdapter;

	/**
	 * Shrinks the spinner to one entry fewer than the shape has objects; for example, 4 objects
	 * give 3 entries, widths[0] to widths[2]. With no adapter yet, the shape is only stored and is
	 * used when onViewCreated builds the adapter.
	 */
	public  void setArtFrameShape(Shape shape){
		this.mShape = shape;
		 if (mShape != null && myAdapter != null && mShape.mShapeObjs != null){
			 myAdapter.setSize(mShape.mShapeObjs.size()-1);
			 myAdapter.notifyDataSetChanged();
		 }
	}
	private Shape mShape;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWidths = getActivity().getResources().getStringArray(R.array.framewidths);
		// The thumbnail grid is built here, before any view exists, from the photo groups App
		// holds at this moment.
		mArtFramePhotos = App.getInstance().mArtFramePhotos;
		mRootPanel = new LinearLayout(getActivity());
		mRootPanel.setOrientation(LinearLayout.HORIZONTAL);
		createArtFrame();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_artframephoto, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
		frameEffectCB = (CheckBox) view.findViewById(R.id.isaddframeeffect);
		addTextCB = (CheckBox) view.findViewById(R.id.isaddframetext);
		addTextET = (EditText)view.findViewById(R.id.addtext);
		lineColorBt = (Button) view.findViewById(R.id.linecolorbt);

		addTextET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke replaces the layer's whole frame text. artFrameLayer has to be
				// set before the user can type.
				artFrameLayer.setFrameText(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		final Animation mExpandAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.expand);
		mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is shown as this animation starts, since a GONE view runs none; the
				// collapse hides it only when its own animation ends.
				mFrameWidthView.setVisibility(View.VISIBLE);
			}
		});


		final Animation mCollapseAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.collapse);
		mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFrameWidthView.setVisibility(View.GONE);
			}
		});

		mFrameWidthView = (LinearLayout) view.findViewById(R.id.frameview);
		frameEffectCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAddframeeffect = isChecked;
				// The layer is told about every change, on and off alike. A photo is forced only
				// when turning the effect on.
				artFrameLayer.setIsAddFrameEffect(isAddframeeffect);
				if (isAddframeeffect && artFrameLayer.getArtFrameMode() == ArtFrameLayer.ArtFrameMode.Normal){
					// In Normal mode the first photo of the first group is used as the default
					// frame, so this assumes at least one group with at least one photo.
					artFrameLayer.setArtFramePhoto(mArtFramePhotos.get(0).mPhotos.get(0));
				}

				if (isAddframeeffect){
					// Stops any expand or collapse still running on the panel before the opposite
					// one starts.
					mFrameWidthView.clearAnimation();
					mFrameWidthView.setVisibility(View.VISIBLE);
					mFrameWidthView.startAnimation(mExpandAnimation);
				}else {
					mFrameWidthView.clearAnimation();
					mFrameWidthView.startAnimation(mCollapseAnimation);
				}
			}
		});

		addTextCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				artFrameLayer.setIsAddFrameText(isChecked);
			}
		});

		// Restores the kept effect state into the freshly inflated box. When that state is true,
		// the listener above runs again and re-applies it to the layer.
		frameEffectCB.setChecked(isAddframeeffect);
		mFrameWidthView.setVisibility(View.GONE);

		// The button starts with the layer's current stroke color when a layer is set, otherwise
		// with the last color picked, green by default.
		if (artFrameLayer != null){
			lastColor = artFrameLayer.getStrokeColor();
			setLineColorBt(lastColor);
		}else {
			setLineColorBt(lastColor);
		}

		lineColorBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorSelectDialogFragment();
			}
		});

		mSpinner = (Spinner) view.findViewById(R.id.spinner);
		// Without a shape every width label is offered. With one, the count is the shape's object
		// count minus one, as in setArtFrameShape.
		myAdapter = new MyAdapter(getActivity(),mWidths,mShape == null ? mWidths.length : mShape.mShapeObjs.size()-1);
		mSpinner.setAdapter(myAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 if (mSelectFrameWidth != null){
					 // Positions are 0-based, but the reported width starts at 1: the first entry
					 // reports 1, the third reports 3.
					 mSelectFrameWidth.selectFrameWidthCallBack(position+1);
				 }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Removing first matters because mRootPanel outlives the view; adding it to a new parent
		// while it still has one throws, so it is also taken from the panel of the view before.
		if (mRootPanel.getParent() != null) {
			((ViewGroup) mRootPanel.getParent()).removeView(mRootPanel);
		}
		mContentPanel.removeAllViews();
		mContentPanel.addView(mRootPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Paints the button as a rounded swatch whose fill and 1-pixel border are both the given
	 * color. GradientDrawable takes the radius of 15 in pixels.
	 */
	private void setLineColorBt(int color){
		int strokeColor = color;
		int fillColor = color;
		int strokeWidth = 1;
		int roundRadius = 15;
		//创建一个drawable
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		lineColorBt.setBackgroundDrawable(gd);
	}

	/**
	 * The dialog is created on first use and reused after that. Each time it opens it is seeded
	 * with the last color, so a pick is remembered even when no layer is set.
	 */
	private void showColorSelectDialogFragment() {
		if (colorSelectDialog == null) {
			colorSelectDialog = new ColorSelectDialog(getActivity());
			colorSelectDialog.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
				@Override
				public void onSelectFinish(int color) {
					lastColor = color;
					setLineColorBt(lastColor);
					if (artFrameLayer != null){
						artFrameLayer.setStrokeColor(lastColor);
					}
				}
			});
		}
		colorSelectDialog.setLastColor(lastColor);
		colorSelectDialog.show();
	}

	/**
	 * The item count is held apart from the labels, so the spinner can show only a leading part of
	 * widths.
	 */
	private class MyAdapter extends BaseAdapter{
		private Context context;
		private String[] widths;
		private int size = 0;

		private  MyAdapter(Context context,String[] widths,int size){
			this.context = context;
			this.widths = widths;
			this.size = size;
		}
		
		public void setSize(int size){
			this.size = size;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return widths[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper, parent, false);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(widths[position] );

			return view;
		}
	}

	private ArrayList<ArtFramePhoto> mArtFramePhotos;

	/**
	 * Adds one titled grid per photo group, four thumbnails per row, in group order. With no
	 * groups the panel stays empty.
	 */
	private void createArtFrame(){
		if (mArtFramePhotos == null || mArtFramePhotos.size() <= 0){
			return;
		}

		int columns = 4;
		for (int i = 0;i<mArtFramePhotos.size();i++){
			createGridModelEntry(getActivity(),mRootPanel,mArtFramePhotos.get(i),columns);
		}
	}

	/**
	 * Adds a title row and then rows of `columns` thumbnails to rootView. Entries with no photos, a
	 * null view or a non-positive column count are skipped without adding anything.
	 */
	public  void createGridModelEntry(Context context,LinearLayout rootView, ArtFramePhoto artFramePhoto, int columns){
		if (rootView == null || artFramePhoto == null || artFramePhoto.mPhotos == null || artFramePhoto.mPhotos.size() <= 0 || columns <= 0){
			return;
		}

		// The 5 dp margin is converted to pixels and used both for the title's padding and for
		// each thumbnail's margins.
		final  int margin = DensityUtil.dip2px(context,5);
		TextView title = new TextView(context);
		title.setText(artFramePhoto.title);
		title.setTextColor(Color.WHITE);
		title.setPadding(margin,margin,margin,margin);
		title.setBackgroundResource(R.drawable.topbottomline);

		LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootView.addView(title,titleparams);
		
		ArrayList<String> datas = new ArrayList<>();

		// Photos are copied so that the blank padding below goes into this local list and not into
		// the group's own list.
		datas.addAll(artFramePhoto.mPhotos);

		//补空白
		int lastrow = datas.size() % columns;
		if(lastrow != 0){
			int miss = columns - lastrow;
			for (int i = 0 ;i<miss;i++){
				datas.add("");
			}
		}

		// Switches the root panel from the horizontal set in onCreate to vertical, so titles and
		// rows stack.
		rootView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.weight = 1;
		// After padding the size divides exactly by columns, so every row gets exactly `columns`
		// cells.
		for (int i = 0;i<datas.size()/columns;i++){
			LinearLayout linearLayout = new LinearLayout(context);
			for (int j = 0;j<columns;j++){
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Blank entries become INVISIBLE image views. They keep their slot, so cells in a
				// short last row stay the same width as those above.
				if (!TextUtils.isEmpty(datas.get(i*columns+j))){
					final int position = i*columns+j;
					try {
						final String photo = datas.get(position);
						// Entries are paths inside the app's assets. If decoding returns null, the
						// cell stays empty and gets no click listener. Exceptions are only logged,
						// and the cell is still added.
						InputStream stream = getActivity().getAssets().open(photo);
						Bitmap bitmap = BitmapFactory.decodeStream(stream);
						stream.close();
						if (bitmap != null){
							imageView.setImageBitmap(bitmap);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mClickPhotoListener != null){
										mClickPhotoListener.clickPhotoCallBack(photo);
									}
									// Checking the box fires the effect listener only when it was
									// unchecked. That turns the effect on and opens the width
									// panel.
									frameEffectCB.setChecked(true);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}else {
					imageView.setVisibility(View.INVISIBLE);
				}

				// Each cell asks for 40 dp square, and weight 1 lets the cells of a row share any
				// spare width equally.
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,40), DensityUtil.dip2px(context,40));
				params2.weight = 1;
				params2.setMargins(margin,margin,margin,margin);
				linearLayout.addView(imageView,params2);
			}
			rootView.addView(linearLayout,params1);
		}
	}
}
