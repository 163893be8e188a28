/*
 * Fills a spinner with the paper list held by App's shared instance and reports each selection to
 * the listener as a BasePaper. The list is read when the view is created, and the adapter keeps
 * that same list object. A null list gives an empty spinner.
 */
package com.obletia.mobile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletia.mobile.model.BasePaper;

import java.util.List;

/**
 * Spinner of the papers in App.getInstance().mPapers; a selection is handed to the listener.
 */
public class PaperSelectFragment extends Fragment {
	private Spinner mSpinner;
	private PaperAdapter mPaperAdapter;
	private onSelectPaperLinstener mSelectPaperListener;

	public interface onSelectPaperLinstener{
		void selectPaperCallBack(BasePaper paper);
	}

	public static PaperSelectFragment getInstance(){
		return new PaperSelectFragment();
	}

	public void setOnSelectPaperLinstener(onSelectPaperLinstener linstener){
		mSelectPaperListener = linstener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_paperselect,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSpinner = (Spinner) view.findViewById(R.id.paperspinner);
		// The adapter is created from the activity context and App.getInstance().mPapers at the
		// time the view is created.
		mPaperAdapter = new PaperAdapter(getActivity(),App.getInstance().mPapers);
		mSpinner.setAdapter(mPaperAdapter);
		// The spinner also reports its first item once laid out; that is the default paper, so
		// the surface keeps the same size.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectPaperListener != null){
					// The adapter returns Object, so the item is cast back to the BasePaper it
					// holds at that position.
					mSelectPaperListener.selectPaperCallBack((BasePaper) mPaperAdapter.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private class PaperAdapter extends BaseAdapter{
		private Context context;
		private List<BasePaper> papers;

		private PaperAdapter(Context context,List<BasePaper> papers){
			this.context = context;
			this.papers = papers;
		}

		@Override
		public int getCount() {
			// A null list counts as zero papers, so the spinner shows nothing.
			return papers == null ? 0 : papers.size();
		}

		@Override
		public Object getItem(int position) {
			return papers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows only the paper's name, from the item_paper layout.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paper, parent, false);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(papers.get(position).getName());
			return view;
		}
	}
}
