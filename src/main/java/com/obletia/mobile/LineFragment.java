/*
 * Edits a LayerOnDraw's line width through a seek bar and its stroke color through a color dialog,
 * and for a TextLayer also bold and italic through two checkboxes. setLayerOnDraw writes to the
 * widgets, so it only works once the view exists. onViewCreated re-applies a layer kept from an
 * earlier call when the view is rebuilt. initType maps the layer's typeface onto the checkboxes,
 * and setPaintType maps the boxes back to a typeface.
 */
package com.obletia.mobile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletia.mobile.model.LayerOnDraw;
import com.obletia.mobile.model.TextLayer;

import zhou.colorpalette.ColorSelectDialog;

public class LineFragment extends Fragment {
	private AppCompatSeekBar seekBar;
	private TextView widthText;
	private TextView lineText;
	private Button lineColorBt;
	private LayerOnDraw layerOnDraw;
	private LinearLayout paintTypeView;
	private CheckBox italicCB;
	private CheckBox boldCB;

	public static LineFragment getInstance(){
		return new LineFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lineframe,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		seekBar = (AppCompatSeekBar) view.findViewById(R.id.id_seekBar);
		widthText = (TextView) view.findViewById(R.id.linewidthtv);
		lineText = (TextView) view.findViewById(R.id.linetv1);
		lineColorBt = (Button) view.findViewById(R.id.linecolorbt);
		paintTypeView = (LinearLayout) view.findViewById(R.id.painttypeview);
		italicCB = (CheckBox) view.findViewById(R.id.italiccb);
		boldCB = (CheckBox) view.findViewById(R.id.bold);
		paintTypeView.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write to the layer. The setProgress calls made when a layer is
				// applied update the bar without setting the width again.
				if (fromUser){
					if (layerOnDraw != null) {
						layerOnDraw.setLineWidth(progress);
					}
					widthText.setText(progress+"");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		if (layerOnDraw != null){
			layerOnDraw.getEarsureWidth();
			// Rebuilding the view resets the layer's width to its default. setMax comes before
			// setProgress so the new width is not clamped to the bar's previous maximum.
			layerOnDraw.setLineWidth(layerOnDraw.getDefaultLineWidth());
			seekBar.setMax(layerOnDraw.getMaxLineWidth());
			seekBar.setProgress(layerOnDraw.getLineWidth());
			widthText.setText(layerOnDraw.getLineWidth()+"");
			initType();

		}

		if (layerOnDraw != null){
			lastColor = layerOnDraw.getStrokeColor();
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

	}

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
	 * A TextLayer shows the style row and the size label. Every other layer hides that row and
	 * uses the width label.
	 */
	private void initType(){
		if (layerOnDraw instanceof TextLayer) {
			paintTypeView.setVisibility(View.VISIBLE);
			lineText.setText(getResources().getString(R.string.linesize));
		}else {
			lineText.setText(getResources().getString(R.string.linewidth));
			paintTypeView.setVisibility(View.GONE);
		}


		// Listeners attached by an earlier call are dropped first.
		boldCB.setOnCheckedChangeListener(null);
		italicCB.setOnCheckedChangeListener(null);
		// The typeface is compared with ==, so a box is checked only when the layer holds the very
		// instance Typeface.create returns. Any other typeface leaves both boxes unchecked.
		if (layerOnDraw.getPaintTypeface() == Typeface.create(Typeface.DEFAULT,Typeface.BOLD)){
			boldCB.setChecked(true);
			italicCB.setChecked(false);
		}else if(layerOnDraw.getPaintTypeface() == Typeface.create(Typeface.DEFAULT,Typeface.ITALIC)){
			boldCB.setChecked(false);
			italicCB.setChecked(true);
		}else if (layerOnDraw.getPaintTypeface() == Typeface.create(Typeface.DEFAULT,Typeface.BOLD_ITALIC)){
			boldCB.setChecked(true);
			italicCB.setChecked(true);
		}else {
			boldCB.setChecked(false);
			italicCB.setChecked(false);
		}

		// The listeners are attached only after the boxes are synced, so the syncing above does
		// not write a typeface back to the layer.
		boldCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPaintType(isChecked,italicCB.isChecked());
			}
		});
		italicCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPaintType(boldCB.isChecked(),isChecked);
			}
		});
	}

	/**
	 * Combines the two boxes into one style: bold and italic give BOLD_ITALIC, one box gives that
	 * style alone, and neither gives NORMAL. Nothing happens without a layer.
	 */
	private void setPaintType(boolean isCheckBold,boolean isCheckItalic){
		if (layerOnDraw != null){
			if (isCheckBold && isCheckItalic){
				layerOnDraw.setPaintTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD_ITALIC));
			}else if (isCheckBold){
				layerOnDraw.setPaintTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
			}else if (isCheckItalic){
				layerOnDraw.setPaintTypeface(Typeface.create(Typeface.DEFAULT,Typeface.ITALIC));
			}else {
				layerOnDraw.setPaintTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
			}
		}
	}

	private ColorSelectDialog colorSelectDialog;
	private int lastColor = Color.GREEN;

	/**
	 * The dialog is created once and reused. A pick repaints the button and, when a layer is set,
	 * becomes its stroke color.
	 */
	private void showColorSelectDialogFragment() {
		if (colorSelectDialog == null) {
			colorSelectDialog = new ColorSelectDialog(getActivity());
			colorSelectDialog.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
				@Override
				public void onSelectFinish(int color) {
					lastColor = color;
					setLineColorBt(lastColor);
					if (layerOnDraw != null){
						layerOnDraw.setStrokeColor(lastColor);
					}
				}
			});
		}
		colorSelectDialog.setLastColor(lastColor);
		colorSelectDialog.show();
	}

	/**
	 * A null layer is ignored and the previous one is kept. Otherwise the bar, label, color button
	 * and style row are all refreshed from the new layer.
	 */
	public void setLayerOnDraw(LayerOnDraw layerOnDraw){
		if (layerOnDraw != null){
			this.layerOnDraw = layerOnDraw;
			seekBar.setMax(layerOnDraw.getMaxLineWidth());
			seekBar.setProgress(layerOnDraw.getLineWidth());
			widthText.setText(layerOnDraw.getLineWidth()+"");
			this.layerOnDraw.setLineWidth(layerOnDraw.getLineWidth());
			lastColor = this.layerOnDraw.getStrokeColor();
			setLineColorBt(lastColor);
			initType();
		}
	}
}
