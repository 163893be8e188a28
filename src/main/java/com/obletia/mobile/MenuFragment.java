/*
 * Inflates the menu layout and wires each of its four buttons to the one listener, each with its
 * own MenuEvent. Each click reads the listener field when it happens, so the listener can be set
 * before or after the view is created; while it is null, clicks are dropped.
 */
package com.obletia.mobile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Menu panel: New, Open, Save as and Print buttons, each reported to the listener as a MenuEvent.
 */
public class MenuFragment extends Fragment {
	private onMenuListener mMenuListener;

	public enum MenuEvent {
		NEW, OPEN, SAVE, PRINT
	}

	public interface onMenuListener {
		void onMenu(MenuEvent event);
	}

	public static MenuFragment getInstance(){
		return new MenuFragment();
	}

	public void setOnMenuListener(onMenuListener listener){
		this.mMenuListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These ids must exist in fragment_menu, or the cast button is null and setMenuButton
		// fails.
		setMenuButton((Button) view.findViewById(R.id.newbt), MenuEvent.NEW);
		setMenuButton((Button) view.findViewById(R.id.openbt), MenuEvent.OPEN);
		setMenuButton((Button) view.findViewById(R.id.savebt), MenuEvent.SAVE);
		setMenuButton((Button) view.findViewById(R.id.printbt), MenuEvent.PRINT);
	}

	/**
	 * The event is final so the click handler created for this button keeps its own value.
	 */
	private void setMenuButton(Button button, final MenuEvent event){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenuListener != null){
					mMenuListener.onMenu(event);
				}
			}
		});
	}
}
