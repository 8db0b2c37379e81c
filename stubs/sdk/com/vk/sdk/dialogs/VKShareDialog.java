package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's wall post dialog (the SDK is not served; VK's server is not
 * rebuilt). It shows the text, the link and the attached images; Post reports a post with its
 * number, Cancel a cancel.
 */
public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private static int posts = 0;

    private VKUploadImage[] images = new VKUploadImage[0];
    private CharSequence text = "";
    private String linkTitle = "";
    private String linkUrl = "";
    private VKShareDialogListener listener;

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout attachments = new LinearLayout(getActivity());
        for (VKUploadImage image : images) {
            ImageView view = new ImageView(getActivity());
            view.setImageBitmap(image.image);
            attachments.addView(view);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(linkTitle)
                .setMessage(text + "\n" + linkUrl)
                .setView(attachments)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports a post number counted locally from 1, with no upload or wall
                        // request, whereas the real dialog uploads the images and posts through
                        // the VK API.
                        listener.onVkShareComplete(++posts);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onVkShareCancel();
                    }
                })
                .create();
    }
}
