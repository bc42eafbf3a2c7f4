package com.bralerix.open.widgets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库界面
 */

public class GalleryView extends RelativeLayout {
    private RecyclerView recyclerView;
    private Cursor cursor;
    private GalleryCameraListener cameraListener;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.en, this);
        recyclerView = (RecyclerView) findViewById(R.id.ly);
        // Four tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    public GalleryView(Context context) {
        super(context);
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 加载图片
     */
    public void loadImages() {
        final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        List<String> results = new ArrayList<>();

        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Closes a cursor left from an earlier call before it is overwritten.
        releaseCursor();
        // With no selection and no sort order, all images are returned in the provider's default
        // order.
        cursor = getContext().getContentResolver().query(imagesUri, columns, null,
                null, null);

        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        while (cursor.moveToNext()) {
            // Inserting at the front reverses the rows: rows a, b, c give the list c, b, a.
            results.add(0, "file://" + cursor.getString(dataColumn));
        }
        // Paths are already copied, so the adapter holds only strings and the cursor can be
        // closed.
        releaseCursor();

        // Each call replaces the previous adapter and its list.
        recyclerView.setAdapter(new GalleryAdapter(results));
    }

    /**
     * 释放Cursor
     */
    public void releaseCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter {

        public class GalleryViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView thumbnail;
            public ImageView cameraIcon;

            public GalleryViewHolder(View view) {
                super(view);
                itemView = view;
                thumbnail = (ImageView) view.findViewById(R.id.fz);
                cameraIcon = (ImageView) view.findViewById(R.id.lz);
            }
        }

        private List<String> items;

        public GalleryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The extra item is the camera tile, so an empty gallery still shows one item.
            return items.size() + 1;
        }

        public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout parameters of the item layout's root are not applied.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.d1, null, false);
            return new GalleryViewHolder(view);
        }

        public void bindItem(final GalleryViewHolder holder, int position) {
            // Images are offset by one: position 3 shows items[2].
            if (position == 0) {
                holder.cameraIcon.setVisibility(VISIBLE);
                holder.thumbnail.setVisibility(GONE);
            } else {
                holder.cameraIcon.setVisibility(GONE);
                holder.thumbnail.setVisibility(VISIBLE);
                Glide.with(getContext())
                        .load(items.get(position - 1))
                        .placeholder(new ColorDrawable(Color.parseColor("#ECEFF1"))).into(holder.thumbnail);
            }

            // The position is read again when clicked instead of using the bound position, so it
            // stays right after items move.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraListener != null) {
                        // A view no longer in the adapter has position -1, which this branch also
                        // sends to onCameraClick.
                        if (holder.getAdapterPosition() <= 0) {
                            cameraListener.onCameraClick();
                        } else {
                            // Errors from the lookup or from the listener are printed and
                            // swallowed.
                            try {
                                cameraListener.onImageSelected(items.get(holder.getAdapterPosition() - 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GalleryViewHolder) holder, position);
        }

    }

    /**
     * 设置Gallery点击事件
     */
    public interface GalleryCameraListener {
        void onImageSelected(String imagePath);

        void onCameraClick();
    }

    public void setGalleryCameraListener(GalleryCameraListener listener) {
        this.cameraListener = listener;
    }
}
