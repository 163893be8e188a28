/*
 * Inflates a layout with a title, a path line, an up button, a list and a select container, and
 * sends the user's actions to one BrowserViewListener. A presenter drives it through the
 * DirectoryView setters: title, current path, list contents, whether up is allowed, and the select
 * mode. A tap on a directory always goes to onFolderOpened, but a tap on a file reaches the
 * listener only in FILE mode. Each mode change rebuilds the select container: a Select button for
 * DIR, or a name field, type spinner and Save button for SAVE. While no listener is set, every
 * action is dropped.
 */
package com.beardedhen.bhbrowser.lib;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.bhbrowser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a folder's content and the controls of the current SelectMode
 */
public class FileBrowserView extends LinearLayout implements DirectoryView
{
    /**
     * Receives the user's actions in the view
     */
    public interface BrowserViewListener
    {
        void onFolderOpened(FolderItem item);

        void onUpClicked();

        void onFileSelected(FolderItem item);

        void onDirectorySelected();

        /**
         * fileType is the spinner's selected entry, which is null when the spinner has no types.
         */
        void onSaveClicked(String name, String fileType);
    }

    private TextView titleView;
    private TextView pathView;
    private Button backButton;
    private ViewGroup selectContainer;
    private ArrayAdapter<FolderItem> adapter;
    private BrowserViewListener listener;
    /**
     * Until setSelectControlMode is called, the view behaves as in FILE mode, so taps on files go
     * to onFileSelected.
     */
    private SelectMode selectMode = SelectMode.FILE;

    public FileBrowserView(Context context)
    {
        super(context);
        init();
    }

    public FileBrowserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's children are added directly under this
        // LinearLayout, so the findViewById calls below can find them; they must come after this
        // line.
        LayoutInflater.from(getContext()).inflate(R.layout.view_file_browser, this, true);

        titleView = (TextView) findViewById(R.id.browser_title);
        pathView = (TextView) findViewById(R.id.current_directory);
        backButton = (Button) findViewById(R.id.back_button);
        selectContainer = (ViewGroup) findViewById(R.id.select_container);
        ListView listView = (ListView) findViewById(R.id.browser_list_view);

        // Starts from an empty backing list; setDisplayedFolderItems refills it through clear and
        // addAll, which also refresh the ListView.
        adapter = new ArrayAdapter<FolderItem>(getContext(), R.layout.list_item_folder_item, new ArrayList<FolderItem>())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused and only a missing one is inflated, so scrolling does
                // not inflate a view for each item.
                View row = convertView;
                if (row == null)
                {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_folder_item, parent, false);
                }
                FolderItem item = getItem(position);
                // One colour serves both the icon background and the name text: the folder colour
                // for directories, the file colour otherwise.
                int color = ContextCompat.getColor(getContext(), item.isDirectory() ? R.color.folder : R.color.file);
                TextView name = (TextView) row.findViewById(R.id.folder_item_name);

                ((ImageView) row.findViewById(R.id.folder_item_icon)).setBackgroundColor(color);
                name.setText(item.getName());
                name.setTextColor(color);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FolderItem item = adapter.getItem(position);
                // Taps made before a listener is attached are ignored.
                if (listener == null)
                {
                    return;
                }
                // Directories open in every mode, but a file tap in DIR or SAVE mode does nothing,
                // because those modes take their choice from the select container.
                if (item.isDirectory())
                {
                    listener.onFolderOpened(item);
                }
                else if (selectMode == SelectMode.FILE)
                {
                    listener.onFileSelected(item);
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onUpClicked();
                }
            }
        });
    }

    @Override
    public void setFileBrowserListener(BrowserViewListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setBrowserTitle(String s)
    {
        titleView.setText(s);
    }

    @Override
    public void setDisplayedFolderItems(List<FolderItem> folderItems)
    {
        // Replaces the whole listing; nothing from the previous folder is kept.
        adapter.clear();
        adapter.addAll(folderItems);
    }

    @Override
    public void setUpControlEnabled(boolean isEnabled)
    {
        backButton.setEnabled(isEnabled);
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when
        // moving to and from the root.
        backButton.setVisibility(isEnabled ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setCurrentDirectory(String path)
    {
        pathView.setText(path);
    }

    @Override
    public void setSelectControlMode(SelectMode selectMode, List<String> fileTypeExceptions)
    {
        this.selectMode = selectMode;
        // Clearing first means that switching modes repeatedly never stacks a second set of
        // controls.
        selectContainer.removeAllViews();

        if (selectMode == SelectMode.DIR)
        {
            Button select = new Button(getContext());
            // The fixed ids let these controls, created in code, be found with findViewById like
            // the inflated ones.
            select.setId(R.id.dir_select);
            select.setText(R.string.select);
            select.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDirectorySelected();
                    }
                }
            });
            selectContainer.addView(select, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        else if (selectMode == SelectMode.SAVE)
        {
            // Declared final so the Save click handler can read the name field and the spinner
            // when it runs.
            final EditText input = new EditText(getContext());
            input.setId(R.id.input);
            input.setHint(R.string.filename);
            input.setSingleLine(true);

            final Spinner spinner = new Spinner(getContext());
            spinner.setId(R.id.spinner);
            ArrayAdapter<String> types = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                    fileTypeExceptions != null ? fileTypeExceptions : new ArrayList<String>());
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(types);

            Button save = new Button(getContext());
            save.setText(R.string.save);
            save.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The name is trimmed, so "  " is rejected with a toast and " notes " is
                    // passed on as "notes". An empty name never reaches the listener.
                    String name = input.getText().toString().trim();
                    if (name.length() == 0)
                    {
                        Toast.makeText(getContext(), "Please enter a file name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (listener != null)
                    {
                        listener.onSaveClicked(name, (String) spinner.getSelectedItem());
                    }
                }
            });
            // Zero width with weight 1 gives the name field the space left over after the spinner
            // and the button take their wrap_content widths.
            selectContainer.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            selectContainer.addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            selectContainer.addView(save, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // In FILE mode the container is GONE and takes no space; otherwise it is shown with the
        // controls built above.
        selectContainer.setVisibility(selectMode == SelectMode.FILE ? GONE : VISIBLE);
    }
}
