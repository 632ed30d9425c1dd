package app.action;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Classe representant un element de liste (icone, titre, description)
 */
public class AppItem implements Parcelable {

    private Drawable icon;

    private String title;

    private String description;

    /**
     * Public and not parcelled, so it resets to 0 after a round trip through a Parcel.
     */
    public int state = 0;

    public AppItem() {
    }


    /**
     * Retourne l'icône de l'element
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Retourne le titre de l'element
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }


    /**
     * Retourne la description de l'element
     */
    public String getDescription() {
        return description;
    }


    /**
     * Gère l'icône de l'element
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    /**
     * Gère le titre de l'element
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Gère la description de l'element
     */
    public void setDescription(String description) {
        this.description = description;
    }


    // only the title and the description are written, the icon is not parcelled
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
    }


    /**
     * Fields must be read in the same order writeToParcel writes them: title, then description.
     * The icon comes back null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public AppItem createFromParcel(Parcel source) {
            AppItem item = new AppItem();
            item.title = source.readString();
            item.description = source.readString();
            return item;
        }

        @Override
        public AppItem[] newArray(int size) {
            return null;
        }
    };


}
