/*
 * Screen for sharing a contact's Dropbox folder. It resolves the contact and its folder path from
 * the arguments, loads the folder's members asynchronously and lists them through
 * AdapterShareContact. The user can add a member by email or remove all members. onCreateView
 * wires the views, starts the member load and shows a progress dialog that the load callback
 * dismisses. Sharing and unsharing both run DriverShareFolder with this fragment as callback, and
 * its completion starts a new member load, refreshing the list and count after each change.
 * setFragmentArguments must run before onCreateView, which reads contact and dropboxTargetDir.
 */
package com.example.sense.ContactManagment.FragCustomersList.FragShareFolder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.dropbox.core.v2.sharing.AccessLevel;
import com.dropbox.core.v2.sharing.AddMember;
import com.dropbox.core.v2.sharing.MemberSelector;
import com.dropbox.core.v2.sharing.UserMembershipInfo;
import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;
import com.example.sense.ContactManagment.Actions.Factory.ActionFactory;
import com.example.sense.ContactManagment.ActivityAddContacts;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing.DriverGetFolderSharedMembersAsync;
import com.example.sense.ContactManagment.AsyncDropboxDrivers.Sharing.DriverShareFolder;
import com.example.sense.ContactManagment.Models.Contact;
import com.example.sense.ContactManagment.Models.DropboxMetaData;
import com.example.sense.ContactManagment.R;
import com.example.sense.ContactManagment.SystemDataBase.DataBase;
import com.example.sense.ContactManagment.Utilities.C;
import com.example.sense.ContactManagment.Utilities.ContactPathNames;
import com.example.sense.ContactManagment.Utilities.U;
import com.example.sense.ContactManagment.Utilities.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragShareFolder extends FragmentParent implements DriverShareFolder
		.ICallback, DriverGetFolderSharedMembersAsync.ICallback {

	public static final String FRAGMENT_TYPE = "FragShareFolder";

	/**
	 * Replaced by a new list on each member load and on back press, then passed to the adaptor.
	 */
	private ArrayList<DropboxMetaData> itemsList = new ArrayList<>();
	private AdapterShareContact adaptor = null;
	/**
	 * One dialog shared by the initial load, sharing and unsharing; it is created in onCreateView.
	 */
	private ProgressDialog pd = null;
	private Contact contact = null;
	/**
	 * Stays empty until setFragmentArguments resolves a contact; it then keys every member load
	 * and share call.
	 */
	private String dropboxTargetDir = "";
	private EmailFetcher emailFetcher = null;
	/**
	 * Latest members from Dropbox; index 0 is treated as the owner.
	 */
	private List<UserMembershipInfo> userMembershipInfos = null;
	private RecyclerView recyclerView;
	private AutoCompleteTextView act_email_editor= null;

	private Button bt_email_select;
	private Button bt_unshare_all;
	private Button bt_email_clear;
    private Spinner spAccesslevel;
	private ArrayAdapter<String> accessLevelAdaptor;
	private ImageView fileavatar ;
	private TextView sharedFolderName, memberCount ;

	// Handle item flags from bundle.
	@Override
	public void setFragmentArguments( HashMap<String, String> h ) {
		super.setFragmentArguments(h);

		// Expects the keys FRAGMENT_TYPE and FOLDER_POSITION, where the position indexes
		// DataBase's cloned contact list.
		if ( h != null && !h.isEmpty() ) {
			int index = -1;
			String fragType = h.get("FRAGMENT_TYPE");

			// A missing, non-numeric or negative position is logged and index ends as -1; for
			// example "3" gives 3, while "-2" throws inside the try and becomes -1.
			try {
				index = Integer.parseInt(h.get("FOLDER_POSITION"));
				if ( index < 0 ) { throw new IllegalArgumentException("Item position is less " +
						"than zero"); }
			} catch ( Exception e ) {
				V.logError(currentThread() , e.getMessage());
				index = -1;
			}

			// Contact is selected
			if ( fragType.equals("FragmentCustomerList") ) {
				contact = DataBase.getInstance().getClonedApplicationContacts().get(index);

				// Target folder of the contact in Dropbox.
				dropboxTargetDir = "/" + new ContactPathNames(contact.name).getDropboxContactName();
			}
			// Dropbox file is selected.
			// Implement if needed
			else if ( fragType.equals("FragmentDropboxFiles") ) {
			}

		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu( Menu menu ) {
		// Every menu item the activity added is hidden and disabled while this screen is shown.
		for ( int i = 0 ; i < menu.size() ; i++ ) {
			menu.getItem(i).setVisible(false).setEnabled(false);
		}

		String contactImageUrl = "";

		// Display contact
		if ( contact != null ) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled
					(true);

			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("   " +
					contact.name + " Files");

			contactImageUrl = contact.image;
		} else
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Folder Sharing");

		// Loads the contact image as a 90x90 bitmap. The signature built from the current time is
		// a new cache key on every call, so with DiskCacheStrategy.NONE the image is fetched again
		// rather than reused. Without a contact the URL stays empty.
		Glide.with(getActivity())
				.load(contactImageUrl)
				.asBitmap()
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(false)
				.error(R.drawable.person)
				.placeholder(R.drawable.person)
				.signature(new StringSignature("" + System.currentTimeMillis()))
				.dontAnimate()
				.into(new SimpleTarget<Bitmap>(90, 90) {

					@Override
					public void onResourceReady( Bitmap resource , GlideAnimation glideAnimation ) {
						// Turns the bitmap into a circular drawable and sets it as the toolbar
						// logo, which requires the host to be ActivityAddContacts.
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(getActivity().getResources(),
										resource);
						circularBitmapDrawable.setCircular(true);
						((ActivityAddContacts) getActivity()).getToolbar()
								.setLogo(circularBitmapDrawable);
					}

					@Override
					public void onLoadFailed( Exception e , Drawable errorDrawable ) {
						// On failure this target sets no logo itself.
						super.onLoadFailed(e , errorDrawable);
					}

				});
	}

	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle
			savedInstanceState ) {

		// Set the adapter
		View view = inflater.inflate(R.layout.frag_share_list , container , false);
		recyclerView = (RecyclerView) view.findViewById(R.id.sharingListView);

		if ( recyclerView instanceof RecyclerView ) {
			Context context = recyclerView.getContext();
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			// The adaptor starts empty. Rows appear when onDriverGetFolderSharedMembersAsyncDone
			// delivers the members.
			adaptor = new AdapterShareContact(this , itemsList);
			recyclerView.setAdapter(adaptor);

		}

		// Set the items from the view
		sharedFolderName = (TextView) view.findViewById(R.id.sharedFolderName);
		memberCount = (TextView) view.findViewById(R.id.memberCount);
		fileavatar = (ImageView) view.findViewById(R.id.fileavatar);

		// Needs contact, so the arguments must already have been applied.
		sharedFolderName.setText(contact.name + " - Folder");
		memberCount.setText("Loading..");


		// Share items
		act_email_editor = (AutoCompleteTextView) view.findViewById(R.id
				.act_email_editor);
		bt_email_select = (Button) view.findViewById(R.id.bt_email_share);
		bt_email_clear = (Button) view.findViewById(R.id.bt_email_clear);
		bt_unshare_all = (Button) view.findViewById(R.id.bt_unshare_all);
		// The anonymous listeners below need the fragment as callback, but inside them this refers
		// to the listener, so the fragment is captured here.
		final DriverShareFolder.ICallback shareHook = this;

		// Set the adaptor for the Auto complete text view
		emailFetcher = new EmailFetcher(getActivity() , act_email_editor);


		// String[] emailarray or Cursor --> Convert into ArrayAdapter
		accessLevelAdaptor = new ArrayAdapter<>(getActivity(), R.layout.spinner_adaptor_layout_custom_two, C.LIST_SHARING_ACCESSLEVEL);

		// Set popup list view for spinner --> REMEMBER TO ALWAYS SET LAYOUT RESOURCE
		accessLevelAdaptor.setDropDownViewResource(R.layout.spinner_adaptor_dropdown_custom_tow);
		spAccesslevel = (Spinner) view.findViewById(R.id.sp_accesslevel);

		// Set the adaptor.
		spAccesslevel.setAdapter(accessLevelAdaptor);

		act_email_editor.requestFocus();


		// Click to share the folder with the typed email.
		// If the email is not in the correct format, an error is shown.
		bt_email_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				String email = act_email_editor.getText().toString();

				if ( !email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\" +
						".[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$") ) {
					// Ask the user to type a valid email
					act_email_editor.setError("Provide email");
					U.setSoftKeyBoard(getActivity() , true);
				}
				else {
					// The reload that onDriverShareFolderDone starts dismisses this dialog in
					// onDriverGetFolderSharedMembersAsyncDone.
					pd.show();

					AccessLevel accessLevel = AccessLevel.EDITOR;

					// Change access
					// Retrieve choice from spinner
					if ( spAccesslevel.getSelectedItem().toString().trim().equals("Can Edit") ) {
						accessLevel = AccessLevel.EDITOR;
					}


					// Create the list of members to be added to the folder
					ArrayList<AddMember> members = new ArrayList<AddMember>();

					members.add(new AddMember(MemberSelector.email(email) , accessLevel));
					// "Can Edit" is one of the two labels onDriverShareFolderDone switches on to
					// choose its failure message.
					DriverShareFolder shareFolder = new DriverShareFolder(
							shareHook , dropboxTargetDir , members , "Can Edit"
					);
					shareFolder.execute();

				}

				// Hide the soft keyboard
				U.setSoftKeyBoard(getActivity() , false);
			}
		});

		bt_email_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				act_email_editor.setText("");
			}
		});


		// Unshare all after confirmation
		bt_unshare_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				// The message is empty; only the confirmed button starts the removal.
				YesNoAlertDialog("Unshare All Users" , "" , shareHook);
			}
		});

		// Load the folder sharing information
		new DriverGetFolderSharedMembersAsync(this)
				.execute(new String[] {dropboxTargetDir});
		// Makes the framework call onPrepareOptionsMenu, which sets the title and the contact
		// logo.
		setHasOptionsMenu(true);

		// The dialog shown here is dismissed in onDriverGetFolderSharedMembersAsyncDone.
		pd = U.progressBar(getActivity());
		pd.show();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The attach and detach hooks run only on Android 5.0 and above.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			whenFragmentAttached();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			whenFragmentDetaches();
		}
	}


	@Override
	public void onAttach( Context context ) {
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDriverGetFolderSharedMembersAsyncDone( String targetPath , Exception e ,
													   List<UserMembershipInfo> userMembershipInfos
			, String accessLevel ) {

		// Rows are cleared first, so a failed or empty load leaves an empty list rather than stale
		// members.
		itemsList = new ArrayList<>();
		adaptor.updateAdaptor(itemsList);

		// Store members information and update view
		this.userMembershipInfos = userMembershipInfos;

		// A null result is treated as a folder with no members.
		if ( this.userMembershipInfos == null ) {
			this.userMembershipInfos = new ArrayList<UserMembershipInfo>();
		}

		int sharedResourcesCount = this.userMembershipInfos.size();

		// Exclude the owner from the member count
		if ( sharedResourcesCount > 0 ) {
			sharedResourcesCount = sharedResourcesCount - 1;
			fileavatar.setImageResource(R.drawable.ic_folder_shared_48dp);
		} // User folder is not shared
		else {
			fileavatar.setImageResource(R.drawable.ic_folder_unshared_48dp);
		}


		memberCount.setText(sharedResourcesCount + " Members");

		for ( int i = 0 ; i < this.userMembershipInfos.size() ; i++ ) {
			String username = "";
			DropboxMetaData data = new DropboxMetaData();


			// The first member is the owner
			if ( i == 0 ) {
				username = "Owner";
				data.setName(username);
			} else {
				data.setName("User " + i);
			}

			data.setAccountId(this.userMembershipInfos.get(i).getUser().getAccountId());
			data.setAccessType(this.userMembershipInfos.get(i).getAccessType().name());
			itemsList.add(data);
			// Each call copies the whole list again; after the last iteration the adaptor holds
			// every member except the owner.
			adaptor.updateAdaptor(itemsList);
		}

		// Closes the dialog shown by onCreateView, by a share or by the unshare dialog.
		pd.dismiss();

		act_email_editor.requestFocus();
		// Focus and keyboard return to the email field, ready for the next address.
		U.setSoftKeyBoard(getActivity() , true);

	}

	/**
	 * A member reload starts whatever the outcome, so the list shows the folder's current state
	 * and the reload's completion dismisses the progress dialog.
	 */
	@Override
	public void onDriverShareFolderDone(String name, Exception e, String accessLevel) {

		// Refresh the list of members.
		new DriverGetFolderSharedMembersAsync(this).execute(new String[]{dropboxTargetDir});

		// Clear the email field if sharing is done
		if ( e == null ) {
			// The field is cleared only on success, so after a failure the typed address remains
			// and is quoted in the message below.
			act_email_editor.setText("");
		} else {
			// The keys match the labels passed by the share button ("Can Edit") and the unshare
			// dialog ("Remove"). A failed removal shows no message.
			switch ( accessLevel ) {
				case "Can Edit" : ((FragmentParent.IPipeActivity)
						getActivity()).informUser("SHOW_SNACKBAR" , "Couldn't share folder with " +
						act_email_editor.getText().toString());
					break;

				case "Remove":
					break;
			}
		}
	}
	/**
	 * Builds a confirmation dialog for removing every member. Only the positive button starts
	 * work, running DriverShareFolder with null members and the "Remove" label.
	 */
	public void YesNoAlertDialog( String title , String message , final DriverShareFolder
			.ICallback shareHook ) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(android.R.string.yes , new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog , int which ) {

				// Dismissed by the member reload that onDriverShareFolderDone starts.
				pd.show();


				U.setSoftKeyBoard(getActivity() , false);
				dialog.dismiss();

				// Remove all members
				DriverShareFolder shareFolder = new DriverShareFolder(
						shareHook , dropboxTargetDir , null , "Remove"
				);
				shareFolder.execute();

			} // End of onClick(DialogInterface dialog, int whichButton)

		}); //End of alertDialog.setPositiveButton
		alertDialog.setNegativeButton(android.R.string.cancel , new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog , int which ) {

				dialog.dismiss();
			}
		}); //End of alertDialog.setNegativeButton
		alertDialog.create().show();
	}

	@Override
	public void onBackPress() {
		// Clears the field and any error so the screen starts clean the next time it is shown.
		act_email_editor.setError(null);
		act_email_editor.setText("");

		// Clear the list
		itemsList = new ArrayList<>();
		// An empty list clears the rows before leaving.
		adaptor.updateAdaptor(itemsList);

		// Finish the fragment.
		final FragmentParent customerListFragment = ((FragmentParent.IPipeActivity) getActivity())
				.getFragmentFromName("FragmentCustomerList");

		// The switch back to the customer list, and the action after it, happen only when the
		// activity still has that fragment; otherwise only the clearing above takes place.
		if ( customerListFragment != null ) {
			U.fragmentTransactionWithAnimation(
					getActivity() , FRAGMENT_TYPE , customerListFragment ,
					"FragmentCustomerList"
			);

			ActionFactory.issueActionContactJacksonDownloadMatrix();

		}
	}

	/**
	 * Supplies the thread that V.logError receives in setFragmentArguments.
	 */
	private Thread currentThread() {
		return Thread.currentThread();
	}

	private void whenFragmentAttached() {

	}

	private void whenFragmentDetaches() {

	}
}
