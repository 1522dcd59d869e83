package com.prirelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.caltadex.philipscamera.R;

import java.util.ArrayList;

/**
 * The camera-file tab of FragmentAlbum, for the Novatek camera: OreDeviceFragment's list, picks
 * and downloads, with FragmentAlbum as its activity and deletes by bare name through
 * explorer_define.makoto_delete. The Novatek album has no Loop/Event/Parking tabs.
 */
public class DeviceFragment extends OreDeviceFragment {

    public static DeviceFragment newInstance(String title) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_TITLE, title);
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * FragmentAlbum may hand the list over before onCreate; the view shows it once created.
     */
    @Override
    public void setAlbumData(ArrayList<CameraFile> list) {
        // A null myMainHandler means the base fragment has not been set up yet, so the list is
        // only copied into fileList for the view to show once created.
        if (myMainHandler != null) {
            super.setAlbumData(list);
        } else {
            // Clearing first makes each hand-over replace the list rather than append to it.
            fileList.clear();
            fileList.addAll(list);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The two top bars hold the tabs this album lacks; they are hidden, not removed, so the
        // views stay in the layout.
        view.findViewById(R.id.top_view).setVisibility(View.GONE);
        view.findViewById(R.id.videoTopLayout).setVisibility(View.GONE);
        return view;
    }

    /**
     * The cast holds only while this fragment sits in a FragmentAlbum; in any other activity it
     * throws ClassCastException.
     */
    @Override
    void onDownloading(boolean downloading) {
        ((FragmentAlbum) getActivity()).onDownloading(downloading);
    }

    @Override
    int logMode() {
        return FragmentAlbum.logMode;
    }

    @Override
    int deleteOnCamera(explorer_define explorer, ArrayList<String> paths) {
        ArrayList<String> names = new ArrayList<String>();
        // Names come from the picked indexes into fileList, not from paths, so pickedList must
        // still match the current order of fileList.
        for (int index : pickedList) {
            names.add(fileList.get(index).getFileName());
        }
        return explorer.makoto_delete(names);
    }
}
