package imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The folder list of the feedback picker: each folder's name and image count.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageFolder2> folders;

    public FolderAdapter(Context context, List<ImageFolder2> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public ImageFolder2 getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ImageFolder2 folder = getItem(position);
        ((TextView) convertView).setText(folder.name + " (" + (folder.images == null ? 0 : folder.images.size()) + ")");
        return convertView;
    }
}
