/*
 * Shows every art frame from the App catalogue as a collapsible section: a title row that toggles
 * a grid of numbered shape icons, five per row. The grid is built once in onCreate into
 * mRootPanel, outside any view. onViewCreated then places that same panel into the inflated
 * layout's content panel each time the view is made. Tapping a real cell passes its Shape to the
 * listener set with setClickShapeLinster. The clip checkbox forwards its state to the
 * ArtFrameLayer set with setArtFrameLayer.
 */
package com.obletia.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletia.mobile.model.ArtFrame;
import com.obletia.mobile.model.ArtFrameLayer;
import com.obletia.mobile.model.DensityUtil;
import com.obletia.mobile.model.Shape;

import java.util.ArrayList;

public class ArtFrameFragment extends Fragment{

    /**
     * Receives the clip checkbox state and is used only from the checkbox listener.
     */
    private ArtFrameLayer artFrameLayer;
    private AppCompatCheckBox isClipCB;
    /**
     * The same list object as App's mArtFrames, not a copy.
     */
    public ArrayList<ArtFrame> mArtFrames;
    /**
     * Built in onCreate and kept across view recreation, so it holds the whole grid independently
     * of the fragment's current view.
     */
    private LinearLayout mRootPanel;
    private onClickShapeView mClickShapeListener;
    private LinearLayout mContentPanel;
    public static ArtFrameFragment getInstance(){
        return new ArtFrameFragment();
    }

    public void setArtFrameLayer(ArtFrameLayer layer){
        this.artFrameLayer = layer;
    }

    public void setClickShapeLinster(onClickShapeView linster){
        this.mClickShapeListener = linster;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The App must already be created. The catalogue is read only here, so a change to it
        // shows only after the fragment is created again.
        mArtFrames = App.getInstance().mArtFrames;
        mRootPanel = new LinearLayout(getActivity());
        // Set horizontal here, but createGridModelEntry switches it to vertical as soon as it adds
        // an entry.
        mRootPanel.setOrientation(LinearLayout.HORIZONTAL);
        createArtFrame();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artframe,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isClipCB = (AppCompatCheckBox)view.findViewById(R.id.isclip);
        isClipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards each change, so setArtFrameLayer must have been called before the user
                // can toggle the box.
                artFrameLayer.setIsClipContent(isChecked);
            }
        });
        mContentPanel = (LinearLayout)view.findViewById(R.id.contentPanel);
        // Clears the panel so the prebuilt grid is its only child. The grid outlives the view, so
        // it is first taken from the panel of the view before, if any.
        if (mRootPanel.getParent() != null) {
            ((ViewGroup) mRootPanel.getParent()).removeView(mRootPanel);
        }
        mContentPanel.removeAllViews();
        // The grid is as wide as its content and fills the panel's height.
        mContentPanel.addView(mRootPanel,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void createArtFrame() {
        if(mArtFrames!=null && mArtFrames.size()>0){
            for (int i = 0; i <mArtFrames.size() ; i++) {
                // Every frame gets five columns, and only the first frame starts expanded.
                createGridModelEntry(getActivity(),mRootPanel,mArtFrames.get(i),5,i==0);
            }
        }
    }

    /**
     * Creates a model entry for the grid view
     *
     * @param context  The context used to create the views
     * @param rootView The layout the entry is added to
     * @param artFrame The frame whose shapes are shown
     * @param columns  The number of items per line
     * @param expand   Whether the entry starts expanded
     */
    public void createGridModelEntry(Context context, LinearLayout rootView,final ArtFrame artFrame,int columns,boolean expand) {
        // Does nothing for a null layout or frame, a frame without shapes, or zero columns; in
        // those cases not even a title is added.
        if (rootView != null && artFrame!=null && artFrame.mShapes!=null && artFrame.mShapes.size()>0 && columns>0) {
            //Create title
            final int margin = DensityUtil.dip2px(context,5);

            final TextView title = new TextView(context);
            title.setText(artFrame.title);
            title.setTextColor(Color.WHITE);
            title.setPadding(margin,margin,margin,margin);
            title.setBackgroundResource(R.drawable.topbottomline);
            LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // Width of TextView
                    LinearLayout.LayoutParams.WRAP_CONTENT); // Height of TextView
            rootView.addView(title,ll3);

            final ArrayList<Shape> datas = new ArrayList<Shape>();
            datas.addAll(artFrame.mShapes);
            // Pads the list with placeholder shapes of empty type so it fills whole rows. Example:
            // 12 shapes with 5 columns gives 12 % 5 = 2, so 3 placeholders make 15 cells in 3
            // rows.
            int lastrow = datas.size()%columns;
            if(lastrow!=0){
                int miss = columns - lastrow;
                for(int i=0;i<miss;i++){
                    Shape shape = new Shape();
                    shape.type = "";
                    datas.add(shape);
                }
            }

            // Entries stack vertically, each title followed by its grid.
            rootView.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 shares the free height among the rows and among the entries' grids.
            ll.weight=1;
            for(int i=0;i<datas.size()/columns;i++){
                LinearLayout  linearLayout = new LinearLayout(context);
                for (int j=0;j<columns;j++) {
                    LinearLayout templine = new LinearLayout(context);
                    templine.setOrientation(LinearLayout.VERTICAL);
                    // Cells are numbered from 1 across rows, so icPart x and cell 7 look up the
                    // drawable ic_menu_x_07. getIdentifier returns 0 when no such drawable exists,
                    // and the cell then gets no image.
                    String iconname = String.format("ic_menu_%s_%02d",artFrame.icPart,i*columns+j+1);
                    int iconId = getResources().getIdentifier(iconname, "drawable", context.getPackageName());
                    ImageView view = new ImageView(context);
                    final Shape shape = datas.get(i * columns + j);
                    if(iconId>0) {
                        view.setImageResource(iconId);
                    }
                    // Placeholders get no click listener, and their cell is INVISIBLE rather than
                    // GONE, so it keeps its space and the row stays aligned.
                    if(!TextUtils.isEmpty(datas.get(i * columns + j).type)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mClickShapeListener != null)
                                    mClickShapeListener.clickShapeCallBack(shape);
                            }
                        });
                    }else{
                        templine.setVisibility(View.INVISIBLE);
                    }
                    LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,40), DensityUtil.dip2px(context,40));
                    ll2.weight=1;
                    ll2.setMargins(margin,margin, margin, margin);
                    templine.addView(view,ll2);

                    TextView text = new TextView(context);
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Frames whose title contains P-P/F relabel cells 1 to 4 as F-01, F-02, P-01
                    // and P-02. Other cells and other frames show the two-digit cell number; for
                    // example, cell 5 shows 05.
                    if(!TextUtils.isEmpty(artFrame.title) && artFrame.title.contains("P-P/F")){
                        int index = i*columns+j+1;
                        String string = String.format("%02d", i*columns+j+1);
                        switch (index){
                            case 1:
                                string = "F-01";
                                break;
                            case 2:
                                string = "F-02";
                                break;
                            case 3:
                                string = "P-01";
                                break;
                            case 4:
                                string = "P-02";
                                break;
                        }
                        text.setText(string);
                    }else{
                        text.setText(String.format("%02d", i*columns+j+1));
                    }

                    LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(
                            DensityUtil.dip2px(context,40), // Width of TextView
                            LinearLayout.LayoutParams.WRAP_CONTENT); // Height of TextView
                    templine.addView(text,l3);

                    LinearLayout.LayoutParams templineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    templineparams.weight = 1;
                    linearLayout.addView(templine,templineparams);

                }
                contentLayout.addView(linearLayout,ll);
            }
            rootView.addView(contentLayout,ll);
           // Each animation sets the final visibility and the Boolean tag only in onAnimationEnd.
           // The tag is what the title click reads to choose a direction.
           final Animation mExpandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
            mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.setTag(true);
                }
            });


            final Animation mCollapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
           mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {

               }

               @Override
               public void onAnimationRepeat(Animation animation) {

               }

               @Override
               public void onAnimationEnd(Animation animation) {
                   contentLayout.setVisibility(View.GONE);
                   contentLayout.setTag(false);
               }
           });
           // Sets the initial state without animation. The tag must be set here because the title
           // click casts it to Boolean.
           if(expand) {
               contentLayout.setVisibility(View.VISIBLE);
               contentLayout.setTag(true);
           }else{
               contentLayout.setVisibility(View.GONE);
               contentLayout.setTag(false);
           }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the state reached by the last finished animation, so a tap in
                    // mid-animation picks its direction from that state.
                    if (((Boolean)contentLayout.getTag())) {
                        contentLayout.clearAnimation();
                        contentLayout.startAnimation(mCollapseAnimation);
                    } else {
                        contentLayout.clearAnimation();
                        // A GONE view runs no animation, so the entry is shown as it starts to
                        // expand.
                        contentLayout.setVisibility(View.VISIBLE);
                        contentLayout.startAnimation(mExpandAnimation);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host to receive the Shape of a tapped cell that is not a placeholder.
     */
    public interface onClickShapeView{
        void clickShapeCallBack(Shape shape);
    }


}
