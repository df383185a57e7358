/*
 * Shows a forum module's account screen as two cards: one of account actions chosen by the
 * account's signed-in state and permissions, and one of forum-wide links. onActivityCreated reads
 * the module id, looks up the ForumAccount, hides both card views and starts LoadCardsTask. That
 * task loads the forum config and user if they are missing, then builds both cards, shows them and
 * fades out the progress bar. Each card row's click listener switches on its type string to open
 * an activity carrying ARG_MODULE_ID. The options menu holds a SearchView whose submitted query
 * opens the search activity, and refresh, request code 111 and sign-out each run the load again.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gamegrumps.minecraft.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so the action-bar search box reports to this fragment.
 * account and moduleId are set in onActivityCreated and are read without null checks by the menu,
 * the tasks and the cards.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Application context cast in onCreate. It gives access to the theme metadata, the forum store
	 * and the cookie store, and it starts the activities opened from the cards and the search box.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from ARG_MODULE_ID and passed on under the same key in every intent this fragment
	 * starts.
	 */
	protected long moduleId;
	/**
	 * The most recent card-loading task. The refresh item checks its status so a second load is
	 * not started while this one runs.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Found in the activity's layout and hidden until the first load finishes, which either sets a
	 * first card on it or replaces the existing one.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Set when the menu is created and collapsed again after a query is submitted.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Looked up once from the forum store. Its user and forumConfig fields decide which rows the
	 * cards show, and loadAccount fetches them when they are null.
	 */
	private ForumAccount account;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for the fragment, and the search and
		// refresh items do not appear.
		setHasOptionsMenu(true);
		// The application context outlives the activity, so it is kept for starting activities and
		// reaching the shared stores.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value, including a
		// different case, gives the light one.
		return appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_account_dark, null) : inflater.inflate(
				R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle b = getArguments();
		// Bundle.getLong returns 0 when the key is missing, and that 0 is then used as the module
		// id.
		moduleId = b.getLong("ARG_MODULE_ID");
		
		// Later reloads read this same object rather than looking the account up again.
		account = appContext.forumStore.getAccount(moduleId);

		// Both card views are found through the activity, not the fragment view. They are hidden
		// so no empty card shows before LoadCardsTask makes them visible.
		accountCard = getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// The same task class is also started by refresh, by request code 111 and by sign-out.
		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure while setting up the items is logged, and the menu stays as it was inflated.
		try {
			MenuItem item_refresh = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search shows only when guests may search or the user is signed in, and only when the
			// host is MainActivity. For example, a signed-out user on a forum without guest search
			// gets no search item. The refresh icon is recolored only in this branch as well.
			if ((account.canGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				// Get the SearchView
				searchView = (SearchView) searchItem.getActionView();
				// Errors while setting up the SearchView are logged here, so the icon choice below
				// still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					// Set the searchable configuration
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Without a search service the view still takes text, and this fragment still
					// handles submissions.
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					// set this class as the query and close listener
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Pick icons that contrast with the action bar color
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
					item_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					item_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Only reload when no load is running
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;

		}

		// Every item, refresh included, is still passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 starts a reload; other codes are ignored, and so are the result
		// code and data. Unlike refresh, this starts a new task even while another one is running.
		if(requestCode == 111)
		{
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}


	@Override
	public final boolean onClose() {
		// Returning false leaves closing to the SearchView's default behavior of clearing and
		// collapsing.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The raw query and the module id go to the search activity. The search item is then
		// collapsed, and returning true marks the submit as handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);

		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView; nothing is searched until the query is
		// submitted.
		return false;
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground runs loadAccount, and onPostExecute
	 * rebuilds both cards. onPostExecute ignores the Boolean result, so the cards are rebuilt even
	 * after a failed load and show whatever the account holds at that point.
	 */
	private final class LoadCardsTask extends BackgroundTask {
		@Override
		protected final void onPostExecute(Object result) {
			// getString, which the cards call, needs an attached fragment, so a load that finishes
			// after the fragment has been detached builds nothing.
			if (!isAdded()) {
				return;
			}
			
			// A new card is built on each load, so its rows match the current signed-in state and
			// config.
			AccountLinksCard accountLinksCard = new AccountLinksCard(appContext);
			accountLinksCard.init();
			// setCard is used on the first load, when the view has no card yet. replaceCard swaps
			// the new card in on later loads.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountLinksCard);
			} else {
				accountCard.replaceCard(accountLinksCard);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumLinksCard forumLinksCard = new ForumLinksCard(appContext);
			forumLinksCard.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(forumLinksCard);
			} else {
				forumCard.replaceCard(forumLinksCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				// The bar fades out and is set to GONE only when the animation ends, through
				// HideProgressListener.
				if (getView() != null) {
					ProgressBar progressBar = getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView may be null at this point; the resulting exception is logged and the
				// load goes on without a visible bar.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}
		
		/**
		 * Fetches only what is missing: the forum config when it is absent, then the user when it
		 * is absent. Any exception is logged and turns the result to false instead of propagating.
		 */
		private Boolean loadAccount()
		{
			Boolean result = true;
			try
			{				
				if(account.forumConfig == null)
				{
					appContext.forumStore.loadForumConfig(moduleId);
				}
				
				if(account.user == null)
				{
					// Restore the stored session before loading the user
					if(!appContext.forumStore.hasSession())
					{
						// The cookie and cache are stored per account in the cookie store and
						// copied into the forum store, so the user load below runs with the saved
						// session values.
						String cookie = appContext.forumCookieStore.getCookie(account);
						String cache = appContext.forumCookieStore.getCache(account);
						appContext.forumStore.setSession(cookie, cache);
					}
					
					appContext.forumStore.loadUser(moduleId);
				}				
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex);
				result = false;
			}
			
			return result;
		}
	}

	/**
	 * Holds the account actions. Its header shows the user's name and avatar when signed in, and
	 * initChildren picks the rows from the account's current state.
	 */
	public final class AccountLinksCard extends CardWithList {

		private List<CardWithList.ListObject> items;

		public AccountLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(mContext);
			// A signed-in user with an empty user name still gets the generic title, and imageUrl
			// stays null, so the header shows the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.mTitle = account.user.userName;
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void initCard() {
			// initChildren always yields at least one row: sign in when signed out, or profile and
			// sign out when signed in. The empty view would therefore never be needed.
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {

			// Rows are added in a fixed order. A signed-in user who may send messages and use
			// conversations gets messages, conversations, profile and sign out. A signed-out user
			// on a forum whose signUpEnabled is "1" gets sign in and sign up.
			items = new ArrayList<CardWithList.ListObject>();

			// Sign in
			if (!account.isSignedIn()) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.sign_in);
				item.type = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign up
			if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
					&& account.forumConfig.signUpEnabled.equals("1")) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.sign_up);
				item.type = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			
			// message
			if (account.isSignedIn() && account.canSendMessages()) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.messages);
				item.type = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// conversations
			if (account.isSignedIn() && account.canUseConversations()) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.conversations);
				item.type = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}	

			// profile
			if (account.isSignedIn()) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.profile);
				item.type = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}
			
			// sign out
			if (account.isSignedIn()) {
				AccountLinkItem item = new AccountLinkItem(this);
				item.label = getString(R.string.sign_out);
				item.type = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Uses the same theme test as onCreateView, so the rows match the dark or light
			// screen.
			return appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject c, View convertView) {

			// The row layout is expected to contain row_label, row_value and icon; if one is
			// missing, the calls below throw.
			TextView label = convertView.findViewById(R.id.row_label);
			TextView value = convertView.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			AccountLinkItem item = (AccountLinkItem) c;

			label.setText(item.label);
			// No row built in initChildren sets value, so this text stays empty for them.
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			// Every icon gets the same tint, alpha 200 out of 255, whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		/**
		 * type selects the action when the row is clicked and must equal one of the strings tested
		 * in the listener; any other value makes the click do nothing.
		 */
		public final class AccountLinkItem extends CardWithList.DefaultListObject {
			public int iconRes;
			public String label;
			public String value;
			public String type;

			public AccountLinkItem(Card card) {
				super(card);

				this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject object) {
						AccountLinkItem item = (AccountLinkItem) object;
						if (item.type.equals("MESSAGE")) {
							// Open Message Activity
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.type.equals("CONVERSATION")) {
							// Open Conversation Activity
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.type.equals("SETTINGS")) {
							// Open Settings Activity
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.type.equals("PEOPLE")) {
							// Open People Activity
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.type.equals("PROFILE")) {
							// Open Profile Activity
							if(account.isSignedIn())
							{
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.type.equals("SIGNIN")) {
							// Sign In
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the activity rather than the fragment, so the result
							// with request code 3 is delivered to the activity; sign up below does
							// the same with code 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.type.equals("SIGNUP")) {
							// Sign up
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.type.equals("SIGNOUT")) {
							// Sign Out
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.setMessage(getString(R.string.sign_out_prompt));
							alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int whichButton) {
									// The signed-in user and the stored cookie and cache are
									// cleared before the background sign-out starts. The refresh
									// then rebuilds the screen as signed out: MainActivity builds
									// a new fragment, any other host gets the cards reloaded.
									account.user = null;
									appContext.forumCookieStore.setCookie(account, null);
									appContext.forumCookieStore.setCache(account, null);
									
									// The task's result is not read here, and the refresh below
									// runs right after the task is started.
									new ClearSessionTask().execute();
									
									if (getActivity() instanceof MainActivity) {
										((MainActivity)getActivity()).refresh();
									} else {
										loadTask = new LoadCardsTask();
										loadTask.execute();
									}
								}
							});
							alert.setNegativeButton(getString(R.string.no), null);
							alert.show();
						}
					}
				});
			}
		}

		/**
		 * Shows the avatar and title. initCardHeader sets imageUrl only for a signed-in user with
		 * a non-empty name.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String imageUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(final View view) {
				// Setup Header Data
				if (view != null) {
					SimpleDraweeView imageAvatar = view.findViewById(R.id.card_header_ico);
					if (imageAvatar != null) {
						
						// Any error while building the image controller is logged, so the title
						// below is still set.
						try {
							// Fall back to the default avatar when no image is set
							if (TextUtils.isEmpty(imageUrl)) {
								if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
									// Passing the old controller lets Fresco reuse it. Animated
									// images are not played automatically.
									imageAvatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setOldController(imageAvatar.getController())
											.setAutoPlayAnimations(false).build());
								} else {
									imageAvatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setOldController(imageAvatar.getController()).setAutoPlayAnimations(false).build());
								}
							} else {
								imageAvatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setOldController(imageAvatar.getController())
										.setAutoPlayAnimations(false).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}							
						
						
					}

					TextView labelTo = view.findViewById(R.id.card_header_title);
					if (labelTo != null) {
						labelTo.setText(this.mTitle);
						
						// The title color follows the same DARK test as the layouts.
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							labelTo.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							labelTo.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
	}

	/**
	 * Holds the forum-wide links. Its header has only a title, because initCardHeader never sets
	 * imageUrl, so the header icon is hidden.
	 */
	public final class ForumLinksCard extends CardWithList {

		private List<CardWithList.ListObject> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {

			items = new ArrayList<CardWithList.ListObject>();
			
			// people: needs the forum config, a visible member list, and either guest access or a signed-in user
			if (account.forumConfig != null && !account.isMemberListHidden()
					&& ((account.forumConfig.guestCanViewMembers != null && account.forumConfig.guestCanViewMembers.equals("1")) || account.isSignedIn())) {
				ForumLinkItem item = new ForumLinkItem(this);
				item.label = getString(R.string.people);
				item.type = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// Statistics
			ForumLinkItem item = new ForumLinkItem(this);
			item.label = getString(R.string.statistics);
			item.type = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			return appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject c, View convertView) {

			TextView label = convertView.findViewById(R.id.row_label);
			TextView value = convertView.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			ForumLinkItem item = (ForumLinkItem) c;

			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		/**
		 * Clicks are handled only for STATISTICS and PEOPLE; any other type is ignored.
		 */
		public final class ForumLinkItem extends CardWithList.DefaultListObject {
			public int iconRes;
			public String label;
			public String value;
			public String type;

			public ForumLinkItem(Card card) {
				super(card);

				this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject object) {
						ForumLinkItem item = (ForumLinkItem) object;
						if (item.type.equals("STATISTICS")) {
							// Open Statistics Activity
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.type.equals("PEOPLE")) {
							// Open People Activity
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} 
					}
				});
			}
		}

		/**
		 * initCardHeader sets only mTitle, so imageUrl stays empty, the icon is set to GONE and
		 * the title stands alone.
		 */
		public final class ForumHeaderCard extends CardHeader {
			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public String imageUrl;

			@Override
			public final void setupInnerViewElements(final View view) {
				// Setup Header Data
				if (view != null) {
					SimpleDraweeView imageAvatar = view.findViewById(R.id.card_header_ico);
					if (imageAvatar != null) {
						
						try {
							if (TextUtils.isEmpty(imageUrl)) {
								imageAvatar.setVisibility(View.GONE);
							} else {
								imageAvatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setOldController(imageAvatar.getController())
										.setAutoPlayAnimations(false).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}

						
					}

					TextView labelTo = view.findViewById(R.id.card_header_title);
					if (labelTo != null) {
						labelTo.setText(this.mTitle);

						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							labelTo.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							labelTo.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
	}

	/**
	 * Signs the module out through the forum store and clears that store's cookie and cache
	 * fields. The account user and the cookie store were already cleared by the dialog handler
	 * before this task started.
	 */
	private final class ClearSessionTask extends BackgroundTask {

		private boolean signedOut;

		@Override
		protected final void onPostExecute(Object result) {
			try
			{
				if(!isAdded())
				{
					return;
				}
			}
			catch(Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			signedOut = appContext.forumStore.signOut(moduleId);
			// These are cleared only after signOut returns, so the store's session values are
			// still in place during that call.
			appContext.forumStore.cookie = null;
			appContext.forumStore.cache = null;
			return null;
		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPreExecute() {

		}
	}

	/**
	 * Sets the bar GONE when the fade-out ends. Without this, the bar would be drawn again once
	 * the animation finishes, because the animation alone does not change visibility.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
