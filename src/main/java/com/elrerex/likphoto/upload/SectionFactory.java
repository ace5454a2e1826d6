package com.elrerex.likphoto.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrerex.likphoto.R;
import com.elrerex.tool.grid.DisplayUtil;

/**
 * Makes the uploader's thumbnail views from the uploader_section_item layout, each a square of the
 * length the activity counts its columns with.
 */
final class SectionFactory {

    static UploadSection createSection(UploadSelectorActivity activity) {
        UploadSection section = new UploadSection(activity);
        View.inflate(activity, R.layout.uploader_section_item, section);
        section.thumbnail = (ImageView) section.findViewById(R.id.v_thumbnail);
        // thumbLength is in dp; e.g. 100 dp at density 1.5 gives 150 px, rounded to whole pixels.
        int length = Math.round(DisplayUtil.scaleLength(activity, activity.thumbLength));
        ViewGroup.LayoutParams params = section.thumbnail.getLayoutParams();
        params.width = length;
        params.height = length;
        // Set before the section is attached, so its first layout is already square.
        section.thumbnail.setLayoutParams(params);
        return section;
    }
}
