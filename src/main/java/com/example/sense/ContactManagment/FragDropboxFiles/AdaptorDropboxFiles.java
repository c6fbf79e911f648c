/*
 * Binds a list of DropboxMetaData items to rows of a RecyclerView and turns taps on those rows
 * into actions on the hosting FragmentDropboxFiles. onBindViewHolder fills each row: background
 * colour from the model, name, an icon chosen by the file extension, and the client-modified date
 * for files. A tap first checks D.HAS_INTERNET and D.LOGGED_ON_DROPBOX, then plays a scale
 * animation on the row icon; the animation's end listener calls the folder, file or selected
 * handler named by a case string. A long press marks one item selected and writes its highlight
 * colour into the model, so the state survives rebinding. Every handler reads the shared
 * contentsList by position, and updateItemList can replace that list.
 */
package com.example.sense.ContactManagment.FragDropboxFiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.D;
import com.example.sense.ContactManagment.Utilities.V;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class AdaptorDropboxFiles extends RecyclerView.Adapter<AdaptorDropboxFiles.ViewHolder> {

    /**
     * Listeners do not keep the item; they call get(pos) on this field when they run, so after
     * updateItemList a position refers to an entry in the new list.
     */
    private LinkedList<DropboxMetaData> contentsList = new LinkedList<>();
    private String sectionHeader = "";
    private FragmentDropboxFiles hostingFragment;
    private int ownerContactListPosition = 0;
    private FragmentParent.IPipeActivity hostingActivity;
    /**
     * These three strings are compile-time constants, which lets animateView's end listener use
     * them as switch labels to pick the handler that runs after the animation.
     */
    private final String ONCLICK_ITEM_SELECTED = "ONCLICK_ITEM_SELECTED";
    private final String ONCLICK_ITEM_IS_FOLDER = "ONCLICK_ITEM_IS_FOLDER";
    private final String ONCLICK_ITEM_IS_FILE = "ONCLICK_ITEM_IS_FILE";

    /**
     * The list is kept by reference, not copied, so changes made to its items (selection, colour)
     * are seen by the caller's list as well.
     */
    public AdaptorDropboxFiles(FragmentDropboxFiles hostingFragment,  LinkedList<DropboxMetaData> contentsList, int ownerContactListPosition) {
        this.contentsList = contentsList;
        this.hostingFragment = hostingFragment;
        this.hostingActivity = hostingFragment.getFragmentsActivity();
        this.ownerContactListPosition = ownerContactListPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself; the parent is
        // only passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_dropboxfiles_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // The colour is read from the model on every bind, so the highlight that onLongClick
        // stores survives scrolling and notifyItemChanged.
        int color = contentsList.get(pos).getBackgroundColor();
        holder.dropboxListItem.setBackgroundColor(color);
        holder.name.setText(contentsList.get(pos).getName());
        V.logInfo(t(), "Current Folder : "+hostingFragment.getCurrentDirFolder());
        // init icons and date format
        if(contentsList.get(pos).getIsFolder()==true)
        {
            // Folders get a fixed icon and no date.
            holder.fileIcon.setImageResource(R.drawable.ic_folder_30dp);
            holder.date.setVisibility(View.GONE);
        }else // is file
        {
            Date clientModDate = contentsList.get(pos).getDateClientModified();
            // Rows are recycled, so each branch must set the date's visibility; otherwise a date
            // shown for an earlier item could remain visible here.
            if(clientModDate!=null)
            {
                holder.date.setVisibility(View.VISIBLE);
                // Uses the default locale and time zone, e.g. "05/03/2021 14:07:09".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                holder.date.setText(sdf.format(clientModDate));
            }
            else{holder.date.setVisibility(View.GONE);}
            // Unknown-file icon first, replaced below only if the extension matches a known group.
            holder.fileIcon.setImageResource(R.drawable.ic_file_unkown_30dp);
            String fileName = contentsList.get(pos).getName();
            if (fileName.isEmpty()==false) {
                if(fileName.contains(".")==true)
                {
                    // The extension runs from the last dot and keeps the dot, e.g. "song.v2.MP3"
                    // gives ".MP3". Both sides are lower-cased, so it matches an entry that
                    // lower-cases to ".mp3". A name ending in a dot gives just ".".
                    String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                    // Once set, found blocks every later group, so the first match wins in the
                    // order audio, image, video, Microsoft, pdf, txt.
                    boolean found = false;
                    for (int i = 0; i < C.AUDIO_EXTENSIONS.length; i++) {
                        if(C.AUDIO_EXTENSIONS[i].toLowerCase().equals(extension.toLowerCase())==true)
                        {
                            holder.fileIcon.setImageResource(R.drawable.ic_music_note_30dp);
                            found = true;
                            break;
                        }
                    }
                    for (int i = 0; i < C.IMAGE_EXTENSIONS.length; i++) {
                        if(C.IMAGE_EXTENSIONS[i].toLowerCase().equals(extension.toLowerCase())==true)
                        {
                            if(found==false) {
                                holder.fileIcon.setImageResource(R.drawable.ic_image_30dp);
                                found = true;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < C.VIDEO_EXTENSIONS.length; i++) {
                        if(C.VIDEO_EXTENSIONS[i].toLowerCase().equals(extension.toLowerCase())==true)
                        {
                            if(found==false) {
                                holder.fileIcon.setImageResource(R.drawable.ic_movies_30dp);
                                found = true;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < C.MICROSOFT_EXTENSIONS.length; i++) {
                        if(C.MICROSOFT_EXTENSIONS[i].toLowerCase().equals(extension.toLowerCase())==true)
                        {
                            if(found==false) {
                                holder.fileIcon.setImageResource(R.drawable.ic_microsoft_30dp);
                                found = true;
                                break;
                            }
                        }
                    }
                    if(extension.toLowerCase().toLowerCase().equals(".pdf")==true)
                    {
                        if(found==false) {
                            holder.fileIcon.setImageResource(R.drawable.ic_file_pdf_30_dp);
                            found = true;
                        }
                    }
                    if(extension.toLowerCase().toLowerCase().equals(".txt")==true)
                    {
                        if(found==false) {
                            holder.fileIcon.setImageResource(R.drawable.ic_file_txt_striped_30dp);
                            found = true;
                        }
                    }
                    if(extension.toLowerCase().toLowerCase().equals(".txt")==true)
                    {
                        if(found==false) {
                            holder.fileIcon.setImageResource(R.drawable.ic_file_txt_striped_30dp);
                        }
                    }
                }
            }
        }
        // pos is the position at bind time, captured by this listener until the row is bound
        // again.
        holder.dropboxListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostingFragment.menu_yellow.close(true);
                // With either flag false, a tap only clears the selection and menu state, and no
                // animation runs.
                if(D.HAS_INTERNET==false || D.LOGGED_ON_DROPBOX==false)
                {
                    hostingFragment.resetAllItems();
                    hostingFragment.setMenuIconsMode("RESET",null);
                    return;
                }
                // A tap on an item that is already selected animates it and clears the selection.
                if(contentsList.get(pos).getIsSelected()==true)
                {
                    animateView(holder.fileIcon,400,400,pos,C.BOUNCE,1, ONCLICK_ITEM_SELECTED);
                    onClickItemSelected();
                }else {
                    // Is folder
                    if (contentsList.get(pos).getIsFolder() == true) {
                        // Check if SysFiles
                        if (contentsList.get(pos).getName().toLowerCase().equals("sysfiles") == false) {
                            // Taps on this row are blocked until clickDelay makes it clickable
                            // again, so quick repeat taps cannot start more folder requests while
                            // the animation runs.
                            v.setClickable(false);
                            animateView(holder.fileIcon, 400, 400, pos, C.BOUNCE, 1,ONCLICK_ITEM_IS_FOLDER);
                            clickDelay(v,C.BUTTON_CLICK_DELAY);
                        } else {
                            // A folder named "sysfiles" in any letter case is never opened; the
                            // user only sees a toast.
                            Toast.makeText(hostingFragment.getActivity(), "System folder", Toast.LENGTH_SHORT).show();
                        }
                    } else // IS File
                    {
                        // For a file, the end of the animation calls onClickItemFile, which does
                        // the same as a long press, so a tap also selects the file.
                        animateView(holder.fileIcon,400,400,pos,C.BOUNCE,1, ONCLICK_ITEM_IS_FILE);
                    }
                }
            }
        });
        holder.dropboxListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                hostingFragment.menu_yellow.close(true);
                AdaptorDropboxFiles.this.onLongClick(pos);
                // Returning true tells Android the long press was handled, so the click listener
                // does not also fire when the finger lifts.
                return true; // consume this event
            }
        });
    }

    /**
     * Selects the item at position. The same flag check as a tap comes first. An item that is
     * already selected is left as it is, and the sysfiles folder is refused with a toast.
     * Otherwise resetAllItems runs before the item is marked, and setMenuIconsMode receives the
     * chosen item.
     */
    private void onLongClick(int position)
    {
        if(D.HAS_INTERNET==false || D.LOGGED_ON_DROPBOX==false )
        {
            hostingFragment.resetAllItems();
            hostingFragment.setMenuIconsMode("RESET",null);
            return;
        }
        // Check if SysFiles
        if(contentsList.get(position).getName().toLowerCase().equals("sysfiles")==false)
        {
            if(contentsList.get(position).getIsSelected()==false) {
                hostingFragment.resetAllItems();
                hostingFragment.setMenuIconsMode("LOONGCLICK_",contentsList.get(position));
                contentsList.get(position).setIsSelected(true);
                int highLightColor = hostingFragment.getActivity().getResources().getColor(R.color.lavender);
                highLightColor = Color.parseColor("#FFE6E6FA");
                // The colour is stored in the model rather than on the view; notifyItemChanged
                // then rebinds only this row, and onBindViewHolder applies the colour from the
                // model.
                contentsList.get(position).backgroundColor = highLightColor;
                notifyItemChanged(position);
            }
        }else {
            hostingFragment.resetAllItems();
            hostingFragment.setMenuIconsMode("RESET",null);
            Toast.makeText(hostingFragment.getActivity(), "System folder", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return contentsList.size();
    }

    /**
     * Finds the child views once for each inflated row, so binding a recycled row does not search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * current view
         */
        public final View          view;
        /**
         * parts of current view
         */
        public final TextView      name, date;
        public final ImageView     fileIcon;
        public final RelativeLayout dropboxListItem;
        /**
         * current model object
         */
        public DropboxMetaData     dmd;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.name = view.findViewById(R.id.dropbox_file_name);
            this.date = view.findViewById(R.id.dropbox_file_date);
            this.fileIcon = view.findViewById(R.id.img_dropbox_file_icon);
            this.dropboxListItem = view.findViewById(R.id.dropboxListItem);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.name.getText() + "'";
        }
    }

    /**
     * Replaces the list and redraws every row; item-level notifications would be wrong here
     * because every position may now refer to a different item.
     */
    public void updateItemList(LinkedList<DropboxMetaData> list){
        this.contentsList = list;
        notifyDataSetChanged();
    }

    /**
     * used to force notification from outside this class
     */
    public synchronized void notifyCollectionChange() {
        notifyDataSetChanged();
    }

    /**
     * Scales the view from 5% to full size on both axes at once, with its own duration for each
     * axis. mode picks the interpolator: tension is passed as the factor for decelerate and
     * accelerate and as the tension for overshoot, while bounce ignores it. Any other mode gives
     * null, which ObjectAnimator treats as linear. Example: the tap handlers pass 400, 400 and
     * C.BOUNCE, so the icon bounces to full size in 400 ms and then the handler runs.
     */
    private void animateView(final View view, int xDuration, int yDuration, final int itemPosition, int mode,int tension, final String cases)
    {
        AnimatorSet mAnimationSet = new AnimatorSet();
        BaseInterpolator interp = new DecelerateInterpolator(tension);
        switch (mode) {
            case C.DECELERATE:
                interp = new DecelerateInterpolator(tension);
                break;
            case C.ACCELERATE:
                interp = new AccelerateInterpolator(tension);
                break;
            case C.OVERSHOOT:
                interp = new OvershootInterpolator(tension);
                break;
            case C.BOUNCE:
                interp = new BounceInterpolator();
                break;
            default:
                interp = null;
                break;
        }
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.05f, 1f);
        animScaleX.setDuration(xDuration);
        animScaleX.setInterpolator(interp);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.05f, 1f);
        animScaleY.setDuration(yDuration);
        animScaleY.setInterpolator(interp);
        mAnimationSet.play(animScaleX).with(animScaleY);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only an animation of the row icon leads to an action; any other view is just
                // animated.
                if(view.getId()== R.id.img_dropbox_file_icon)
                {
                    // A case string that matches none of the three labels does nothing once the
                    // animation ends.
                    switch (cases)
                    {
                        case ONCLICK_ITEM_IS_FOLDER:
                            onClickItemFolder(itemPosition);
                            break;
                        case ONCLICK_ITEM_IS_FILE:
                            onClickItemFile(itemPosition);
                            break;
                        case ONCLICK_ITEM_SELECTED:
                            onClickItemSelected();
                            break;
                    }
                }
            }
        });
        mAnimationSet.start();
    }

    private void clickDelay(final View view,int delayMillis)
    {
        // The no-argument Handler uses the looper of the calling thread; called from onClick, that
        // is the UI thread, so setClickable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // make the view clickable again after the delay
                view.setClickable(true);
            }
        }, delayMillis);
    }

    /**
     * Clears the selection and menu mode in the hosting fragment; nothing is loaded.
     */
    private void onClickItemSelected()
    {
        hostingFragment.resetAllItems();
        hostingFragment.setMenuIconsMode("RESET",null);
    }

    private void onClickItemFolder(int position)
    {
        hostingFragment.resetAllItems();
        hostingFragment.setMenuIconsMode("RESET",null);
        // The list may have been replaced while the animation ran, so the position is checked
        // against its current size before the path is read. The item's path is passed twice to the
        // folder-contents request.
        if(position<contentsList.size()) {
            String path = contentsList.get(position).getPath();
            ActionFactory.issueActionGetFolderContents(hostingFragment.getActivity(), "FragmentDropboxFiles", "FragmentDropboxFiles", path, path, "ACTION_BROWSING_DROPBOX_FOLDERS");
        }
    }

    private void onClickItemFile(int position)
    {
        // Uses the long-press path, which includes its flag check and sysfiles check, so tapping a
        // file selects it instead of opening it.
        onLongClick(position);
    }

    /**
     * returns current thread object for logging functions
     *
     * @return current thread object
     */
    private Thread t() {
        return Thread.currentThread();
    }
}
