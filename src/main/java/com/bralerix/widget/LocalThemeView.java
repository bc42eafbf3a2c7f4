package com.bralerix.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import com.bralerix.model.CustomTheme2;
import com.bralerix.theme.LocalTheme;
import com.kikatech.ime.indian.R;

/**
 * One theme of the local list: a theme package or the built-in theme (a LocalTheme) or a
 * custom theme (a CustomTheme2), shown as a card with its preview and name. Its menu offers
 * delete (id x4) and, for a custom theme, edit (id zi); the choice goes to the action listener.
 */
public class LocalThemeView extends SingleThemeView {

    private Object data;
    private OnActionClickListener menuListener;

    public LocalThemeView(Context context) {
        super(context);
    }

    public LocalThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        if (data instanceof CustomTheme2) {
            CustomTheme2 theme = (CustomTheme2) data;
            setTitle(null);
            String preview = theme.previewImagePath != null ? theme.previewImagePath : theme.backgroundImagePath;
            setImageBitmap(preview == null ? null : BitmapFactory.decodeFile(preview));
        } else if (data instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) data;
            setTitle(theme.getName());
            Drawable preview = theme.getPreview(getContext());
            setImageDrawable(preview);
        }
    }

    @Override
    public void setOnActionClickListener(OnActionClickListener listener) {
        super.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(View view) {
                showMenu();
            }
        });
        menuListener = listener;
    }

    /**
     * Shows the item's menu; a choice reaches the action listener as a view with the item's id.
     */
    public void showMenu() {
        PopupMenu menu = new PopupMenu(getContext(), this);
        menu.getMenu().add(0, R.id.x4, 0, R.string.lc);
        if (data instanceof CustomTheme2) {
            menu.getMenu().add(0, R.id.zi, 1, R.string.ld);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if (menuListener != null) {
                    View view = new View(getContext());
                    view.setId(item.getItemId());
                    menuListener.onActionClick(view);
                }
                return true;
            }
        });
        menu.show();
    }
}
