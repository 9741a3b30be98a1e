package app.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.ActionClickListener;

/**
 * The accounts page: its add button (ActionClickListener 9) opens UserPickerDialog for a new
 * login account.
 */
public class UserPickerHost extends Fragment
{
	public Button addButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		addButton = new Button(getActivity());
		addButton.setText("+");
		addButton.setOnClickListener(new ActionClickListener(this, 9));
		return addButton;
	}
}
