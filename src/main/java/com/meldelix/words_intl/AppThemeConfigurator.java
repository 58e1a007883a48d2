/*
 * Maps the keys of a shared framework theme registry to this app's Android resources, and binds a
 * font file to each text style. The single method refresh() gets the ResourceValues instance and
 * writes key-to-resource-id pairs, grouped by screen or widget family. Partway through, it gets
 * the FontManager instance and registers, for each TextStyle constant, the file name reported by a
 * FontFace constant; then it resumes the resource writes. Nothing here reads a value back and no
 * key is written twice, so no value depends on the order of the writes. The ids come from the R
 * class of this package, so a removed resource breaks compilation rather than failing at run time.
 */
package com.meldelix.words_intl;

import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.AvatarImages;
import com.meldelix.wfframework.ChatImages;
import com.meldelix.wfframework.CoinStoreImages;
import com.meldelix.wfframework.CreateGameImages;
import com.meldelix.wfframework.DialogButtonImages;
import com.meldelix.wfframework.DividerImages;
import com.meldelix.wfframework.FontManager;
import com.meldelix.wfframework.GeneralImages;
import com.meldelix.wfframework.GroupCellKey;
import com.meldelix.wfframework.HeaderResource;
import com.meldelix.wfframework.InputImages;
import com.meldelix.wfframework.LapsedUserImages;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.LoginImages;
import com.meldelix.wfframework.MainMenuImages;
import com.meldelix.wfframework.MenuButtonImages;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.NavIconImages;
import com.meldelix.wfframework.NavigationImages;
import com.meldelix.wfframework.NewInstallUxImages;
import com.meldelix.wfframework.NewRibbonImages;
import com.meldelix.wfframework.NewsImages;
import com.meldelix.wfframework.NpsImages;
import com.meldelix.wfframework.ObserverImages;
import com.meldelix.wfframework.OptionsImages;
import com.meldelix.wfframework.PromoImages;
import com.meldelix.wfframework.Refreshable;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.SmsInviteImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ToolTipImages;

/**
 * AppThemeConfigurator
 * 
 * Registers the app-specific images, styles and fonts.
 */
public final class AppThemeConfigurator implements Refreshable {

	/**
	 * Fulfils Refreshable; a repeated call issues exactly the same writes with the same ids, so
	 * what a second call changes depends only on how the two singletons treat keys they already
	 * hold.
	 */
	@Override
	public final void refresh() {
		// Fetched once and reused for every putValue call below; values are int resource ids, so
		// this one registry ends up holding drawables, an animation and styles.
		final ResourceValues values = ResourceValues.getInstance();
		values.putValue(AppImages.AppIcon, R.drawable.icon);
		// Splash logo and tiled splash background are separate entries, so each can be replaced
		// without touching the other.
		values.putValue(AppImages.AppSplashScreenLogo, R.drawable.wwf_splash_logo);
		values.putValue(AppImages.AppSplashBackgroundTiled, R.drawable.default_app_bg_tiled);
		values.putValue(AppImages.CopyrightImageLogin, R.drawable.wffwk_splash_meldelix_logo_login); 
		values.putValue(AppImages.CopyrightImage, R.drawable.wffwk_splash_meldelix_logo);
		values.putValue(AppImages.CancelButton, R.drawable.wwf_dialog_button_cancel);
		// OkButton is mapped to the dialog send-button drawable rather than an ok drawable, so
		// editing wwf_dialog_button_send changes this confirm button too.
		values.putValue(AppImages.OkButton, R.drawable.wwf_dialog_button_send);
		values.putValue(AppImages.SupportLinkBackground, R.drawable.default_support_link_states);
		values.putValue(AppImages.NotificationIcon, R.drawable.icon_notification);
		// Two header sets, standard and Facebook, each get a background and a logo; the standard
		// background drawable is also reused for ChatHeader further down.
		values.putValue(HeaderResource.ActivityHeaderBarBackground, R.drawable.standard_header);
		values.putValue(HeaderResource.ActivityHeaderBarLogo, R.drawable.logo_gameslist);
		values.putValue(HeaderResource.FacebookActivityHeaderBarBackground, R.drawable.default_activity_header_bg);
		values.putValue(HeaderResource.FacebookActivityHeaderBarLogo, R.drawable.default_banner_medium);
		// The side menu button in the header takes a state-list background and a separate icon, so
		// pressed states come from the background alone.
		values.putValue(HeaderResource.ActivityHeaderSideMenuBackground, R.drawable.button_header_yellow_states);
		values.putValue(HeaderResource.ActivityHeaderSideMenuIcon, R.drawable.icon_menu_header);

		// menu cell images
		values.putValue(MenuCellImages.MenuCellBackground_First, R.drawable.default_menupanel_first_states);
		// Cell backgrounds are picked by position in a list (first, middle, last, only), with left
		// and right tab variants for first and only; Only reuses the create-game button states
		// that MainMenuImages.CreateGameButton also uses.
		values.putValue(MenuCellImages.MenuCellBackground_FirstLeftTab, R.drawable.default_menupanel_first_left_states);
		values.putValue(MenuCellImages.MenuCellBackground_FirstRightTab, R.drawable.default_menupanel_first_right_states);
		values.putValue(MenuCellImages.MenuCellBackground_Last, R.drawable.default_menupanel_last_states);
		values.putValue(MenuCellImages.MenuCellBackground_Last_ConnectDashboard, R.drawable.default_menupanel_last_connectdashboard_states);
		// SocialMedia maps to the same drawable as Middle, while SocialMediaStates has its own;
		// changing default_menupanel_middle_states restyles both keys.
		values.putValue(MenuCellImages.MenuCellBackground_SocialMedia, R.drawable.default_menupanel_middle_states);
		values.putValue(MenuCellImages.MenuCellBackground_SocialMediaStates, R.drawable.wwf_socmedia_states);
		values.putValue(MenuCellImages.MenuCellBackground_DashboardLast, R.drawable.default_menupanel_promo);
		values.putValue(MenuCellImages.MenuCellBackground_Middle, R.drawable.default_menupanel_middle_states);
		values.putValue(MenuCellImages.MenuCellBackground_Only, R.drawable.default_games_list_btn_create_game_states);
		values.putValue(MenuCellImages.MenuCellBackground_OnlyLeftTab, R.drawable.default_menupanel_only_left_states);
		values.putValue(MenuCellImages.MenuCellBackground_OnlyRightTab, R.drawable.default_menupanel_only_right_states);
		// Both section header tabs share default_ui_tab, so left and right cannot differ unless
		// one is remapped.
		values.putValue(MenuCellImages.SectionHeaderTabBackgroundLeft, R.drawable.default_ui_tab);
		values.putValue(MenuCellImages.SectionHeaderTabBackgroundRight, R.drawable.default_ui_tab);

		//login screen images
		values.putValue(LoginImages.LoginBoxBackground, R.drawable.modal);
		// The login logo drawable is shared with PromoImages.PromoGameLogo below.
		values.putValue(LoginImages.LoginLogo, R.drawable.wwf_login_wwf_logo);
		values.putValue(LoginImages.LoginIcon, R.drawable.default_login_icon);
		values.putValue(LoginImages.LoginFacebookButtonBackground, R.drawable.wwf_login_facebook_blue_button_states);
		// Login button backgrounds for the larger layout use the medium primary button, matching
		// LayoutImages.ButtonPrimary1Medium.
		values.putValue(LoginImages.LoginGwfButtonBackground, R.drawable.wwf_button_primary1_medium_states);
		
		// login button images
		values.putValue(LoginButtonStyle.LoginFacebookButtonBackground, R.drawable.wwf_login_facebook_blue_button_states_phone);
		values.putValue(LoginButtonStyle.LoginGwfButtonBackground, R.drawable.wwf_button_primary1_small_states);
		
		// Still a LoginImages key even though it follows the LoginButtonStyle pair.
		values.putValue(LoginImages.ProblemsBoxBackground, R.drawable.default_bg_problems_box_states);

		// general images
		values.putValue(GeneralImages.GeneralButtonBackground, R.drawable.default_btn_send_states);

		// main menu images
		values.putValue(MainMenuImages.CreateGameButton, R.drawable.default_games_list_btn_create_game_states);
		// The bar variant of create-game uses the green header button states, unlike the full-size
		// CreateGameButton above.
		values.putValue(MainMenuImages.CreateGameBarButton, R.drawable.button_header_green_states);
		values.putValue(MainMenuImages.DeleteGameButton, R.drawable.default_games_list_btn_delete_game_states);
		values.putValue(MainMenuImages.FacebookButtonIcon, R.drawable.default_games_list_icon_fb);
		// Shares default_news_badge with NewsImages.NewsBadgeImage.
		values.putValue(MainMenuImages.FacebookButtonIconBadge, R.drawable.default_news_badge);
		// List icon backgrounds by game state: active, corrupted, finished, and finished inline at
		// reduced opacity; a Facebook game reuses the finished drawable four lines down.
		values.putValue(MainMenuImages.ListIconBackgroundActive, R.drawable.wwf_letterblank_shadow);
		values.putValue(MainMenuImages.ListIconBackgroundCorruptedGame, R.drawable.default_corruptedgame_shadow);
		values.putValue(MainMenuImages.ListIconBackgroundFinished, R.drawable.default_finishedgame_shadow);
		values.putValue(MainMenuImages.ListIconBackgroundFinishedInline, R.drawable.wwf_letterblank_shadow_75_opacity);
		values.putValue(MainMenuImages.ListIconBackgroundFacebookGame, R.drawable.default_finishedgame_shadow);		
		// Settings and help icons here share drawables with NavIconImages.UserAccountIcon and
		// NavIconImages.HelpIcon.
		values.putValue(MainMenuImages.SettingsButtonIcon, R.drawable.default_settings_icon_account_settings);
		values.putValue(MainMenuImages.TwitterButtonIcon, R.drawable.default_games_list_icon_twitter);
		values.putValue(MainMenuImages.SMSInviteButtonIcon, R.drawable.icon_sms_movelist);
		values.putValue(MainMenuImages.HelpButtonIcon, R.drawable.default_settings_icon_help);
		values.putValue(MainMenuImages.ListIconSuggestedFriend, R.drawable.default_games_list_icon_suggested_friend);
		// The cross-promo badge reuses the score badge drawable.
		values.putValue(MainMenuImages.XPromoBadge, R.drawable.wwf_score_badge);

		//create game menu screen images
		values.putValue(CreateGameImages.CreateByContactListIcon, R.drawable.default_create_game_icon_contact_list);
		// One icon per way to start a game: contacts, Facebook friends, pass-and-play, someone
		// new, random opponent and username.
		values.putValue(CreateGameImages.CreateByFacebookIcon, R.drawable.default_create_game_icon_play_with_fb_friends);
		values.putValue(CreateGameImages.CreateByPassAndPlayIcon, R.drawable.default_create_game_icon_pass_and_play);
		values.putValue(CreateGameImages.CreateByFindSomeoneNewIcon, R.drawable.default_create_game_icon_find_someone_new);
		values.putValue(CreateGameImages.CreateByRandomOpponentIcon, R.drawable.default_create_game_icon_random_opponent);
		values.putValue(CreateGameImages.CreateByUsernameIcon, R.drawable.default_create_game_icon_username);

		// news images
		values.putValue(NewsImages.NewsBadgeImage, R.drawable.default_news_badge);
		// Tab and ticker both use state-list drawables, so their pressed looks live in those
		// resources.
		values.putValue(NewsImages.NewsTabBackground, R.drawable.default_news_tab_states);
		values.putValue(NewsImages.NewsTickerBackground, R.drawable.default_news_ticker_states);

		// chat screen images
		values.putValue(ChatImages.ChatBubblePlayer1, R.drawable.default_chat_bubble_player1);
		// Player one and player two get separate bubble drawables, while the badges differ by
		// side, left and right.
		values.putValue(ChatImages.ChatBubblePlayer2, R.drawable.default_chat_bubble_player2);
		values.putValue(ChatImages.ChatBubbleBadgeLeft, R.drawable.default_chat_bubble_badge_left);
		values.putValue(ChatImages.ChatBubbleBadgeRight, R.drawable.chat_bubble);
		values.putValue(ChatImages.ChatSendButton, R.drawable.button_chat_states);
		values.putValue(ChatImages.ChatSendButtonIcon, R.drawable.icon_chat_chat);
		// Shares default_app_bg_splash with LayoutImages.GameListChatBackground, so chat and game
		// list backgrounds move together.
		values.putValue(ChatImages.ChatListBackground, R.drawable.default_app_bg_splash);
		values.putValue(ChatImages.ChatHeader, R.drawable.standard_header);
		values.putValue(ChatImages.ChatInputField, R.drawable.textfield_chat);

		// coin store images
		values.putValue(CoinStoreImages.CoinStoreOkButton, R.drawable.default_btn_ok_states);

		// navigational icon images
		values.putValue(NavIconImages.HelpIcon, R.drawable.default_settings_icon_help);
		// Navigation icons reuse the settings icon family; the help and account ones are also
		// mapped under MainMenuImages.
		values.putValue(NavIconImages.OptionsIcon, R.drawable.default_settings_icon_options);
		values.putValue(NavIconImages.StoreIcon, R.drawable.default_settings_icon_coin_store);
		values.putValue(NavIconImages.UserAccountIcon, R.drawable.default_settings_icon_account_settings);

		// display group cell images
		values.putValue(GroupCellKey.GroupCellBackground, R.drawable.default_menupanel_only_no_tab);

		// avatar chooser images
		values.putValue(AvatarImages.AvatarsOkButton, R.drawable.default_btn_ok_states);

		// options screen images
		values.putValue(OptionsImages.OptionsCellBackground , R.drawable.default_options_page_cell);
		// The options cell background above has its own drawable, unlike the shared ok button.
		values.putValue(OptionsImages.OptionsOkButton, R.drawable.default_btn_ok_states);

		// observer animation images
		values.putValue(ObserverImages.ObserverBlinkingEyes, R.anim.default_observer_blinking_eyes);
		// Only the blinking-eyes entry comes from R.anim, the Android animation resources; eyeball
		// and pupil are plain drawables.
		values.putValue(ObserverImages.ObserverEyeball, R.drawable.default_observer_eyeball);
		values.putValue(ObserverImages.ObserverPupil, R.drawable.default_observer_pupil);

		// layout images
		values.putValue(LayoutImages.DefaultUserIcon, R.drawable.wwf_default_user_pic);
		values.putValue(LayoutImages.GameListChatBackground, R.drawable.default_app_bg_splash);
		// Content frame pieces come as left and right halves for both header and footer, each its
		// own drawable.
		values.putValue(LayoutImages.ContentFooterLeft, R.drawable.wwf_general_gray_footer_left_bg);
		values.putValue(LayoutImages.ContentFooterRight, R.drawable.wwf_general_gray_footer_right_bg);
		values.putValue(LayoutImages.ContentHeaderLeft, R.drawable.wwf_general_gray_header_left_bg);
		values.putValue(LayoutImages.ContentHeaderRight, R.drawable.wwf_general_gray_header_right_bg);
		values.putValue(LayoutImages.ContentPane, R.drawable.default_tablet_content_bg_tiled);
		// The gutter itself is tiled, with separate fade drawables for its left and right edges.
		values.putValue(LayoutImages.GutterLeftFade, R.drawable.default_gutter_fade_left);
		values.putValue(LayoutImages.GutterRightFade, R.drawable.default_gutter_fade_right);
		values.putValue(LayoutImages.Gutter, R.drawable.default_app_gutter_bg_tiled);

		// Twelve keys: three button families (primary1, primary2, secondary) times four sizes
		// (large, medium, small, micro), each mapped to the drawable named after it.
		values.putValue(LayoutImages.ButtonPrimary1Large, R.drawable.wwf_button_primary1_large_states);
		values.putValue(LayoutImages.ButtonPrimary1Medium, R.drawable.wwf_button_primary1_medium_states);
		values.putValue(LayoutImages.ButtonPrimary1Small, R.drawable.wwf_button_primary1_small_states);
		values.putValue(LayoutImages.ButtonPrimary1Micro, R.drawable.wwf_button_primary1_micro_states);
		values.putValue(LayoutImages.ButtonPrimary2Large, R.drawable.wwf_button_primary2_large_states);
		values.putValue(LayoutImages.ButtonPrimary2Medium, R.drawable.wwf_button_primary2_medium_states);
		values.putValue(LayoutImages.ButtonPrimary2Small, R.drawable.wwf_button_primary2_small_states);
		values.putValue(LayoutImages.ButtonPrimary2Micro, R.drawable.wwf_button_primary2_micro_states);
		values.putValue(LayoutImages.ButtonSecondaryLarge, R.drawable.wwf_button_secondary_large_states);
		values.putValue(LayoutImages.ButtonSecondaryMedium, R.drawable.wwf_button_secondary_medium_states);
		values.putValue(LayoutImages.ButtonSecondarySmall, R.drawable.wwf_button_secondary_small_states);
		values.putValue(LayoutImages.ButtonSecondaryMicro, R.drawable.wwf_button_secondary_micro_states);
		
		// Promo Facebook button shares its drawable with
		// LoginImages.LoginFacebookButtonBackground, and the promo logo with
		// LoginImages.LoginLogo.
		values.putValue(PromoImages.PromoGameImage, R.drawable.wwf_login_meld_bg);
		values.putValue(PromoImages.PromoGameLogo, R.drawable.wwf_login_wwf_logo);
		values.putValue(PromoImages.FacebookButton, R.drawable.wwf_login_facebook_blue_button_states);
		
		//Menu button images
		values.putValue(MenuButtonImages.MenuBadge, R.drawable.wwf_badge_dark_green);
		// Each menu button gets a coloured background and a separate icon: yellow for menu, green
		// for start, blue for games.
		values.putValue(MenuButtonImages.MenuButtonBackground, R.drawable.wwf_button_yellow_states);
		values.putValue(MenuButtonImages.MenuButtonIcon, R.drawable.wwf_button_icon_game_states);
		values.putValue(MenuButtonImages.StartButtonBackground, R.drawable.wwf_button_green_states);
		values.putValue(MenuButtonImages.StartButtonIcon, R.drawable.wwf_button_icon_new);
		values.putValue(MenuButtonImages.GamesButtonBackground, R.drawable.wwf_button_blue_states);
		values.putValue(MenuButtonImages.GamesButtonIcon, R.drawable.wwf_button_icon_friends);

		values.putValue(InputImages.InputField, R.drawable.wwf_chat_input_bg);
		values.putValue(InputImages.EmptyViewImage, R.drawable.wwf_general_dog_inset);
		// Submit shares the blue button states with MenuButtonImages.GamesButtonBackground.
		values.putValue(InputImages.SubmitBackground, R.drawable.wwf_button_blue_states);
		values.putValue(InputImages.SubmitIcon, R.drawable.wwf_button_icon_chat);
		
		values.putValue(NavigationImages.Share, R.drawable.wwf_menu_icon_share);
		values.putValue(NavigationImages.Back, R.drawable.wwf_menu_icon_back);
		values.putValue(NavigationImages.Games, R.drawable.wwf_menu_icon_games);
		// BoardGames and Cancel take drawables outside the wwf_menu_icon family used by the other
		// menu entries.
		values.putValue(NavigationImages.BoardGames, R.drawable.trendy_icon_f2f);
		values.putValue(NavigationImages.Settings, R.drawable.wwf_menu_icon_settings);
		values.putValue(NavigationImages.Store, R.drawable.wwf_menu_icon_store);
		values.putValue(NavigationImages.CelebrityTournament, R.drawable.wwf_menu_icon_ct);
		values.putValue(NavigationImages.Help, R.drawable.wwf_menu_icon_help);
		values.putValue(NavigationImages.Cancel, R.drawable.icon_cancel_basement);
		// Help panel arrow and background are separate drawables, and the notification badge uses
		// the red badge.
		values.putValue(NavigationImages.HelpArrow, R.drawable.wwf_help_panel_arrow);
		values.putValue(NavigationImages.HelpBackground, R.drawable.wwf_help_panel_background);
		values.putValue(NavigationImages.NotificationBadge, R.drawable.wwf_badge_red);
		// Panel background, divider, item background and repeating list background are registered
		// as separate entries.
		values.putValue(NavigationImages.Background, R.drawable.wwf_menu_background_splash);
		values.putValue(NavigationImages.Divider, R.drawable.wwf_menu_divider);
		values.putValue(NavigationImages.ListItemBackground, R.drawable.wwf_menu_list_item_bg_with_states);
		values.putValue(NavigationImages.ListBackground, R.drawable.wwf_menu_list_bg_repeat);
		
		// List divider uses the contact list separator drawable.
		values.putValue(DividerImages.DividerBackground, R.drawable.wwf_contact_list_separator);
		
		// Dialog buttons use the left and right menu tab state drawables.
		values.putValue(DialogButtonImages.LeftButton, R.drawable.wwf_button_menu_left_tab_states);
		values.putValue(DialogButtonImages.RightButton, R.drawable.wwf_button_menu_right_tab_states);
		
		// Fonts are bound by file name rather than by resource id, through a second singleton
		// separate from ResourceValues.
		final FontManager fontManager = FontManager.getInstance();
		// Fourteen styles share five faces: Light for the three headers, ButtonSecondary and
		// DefaultLight; Medium for BodyCopy, SubCopy and DefaultMedium; Regular for FieldText and
		// DefaultRegular; Bold for ButtonPrimary and DefaultBold; Italic for BodyEmphasis and
		// DefaultItalic.
		fontManager.registerFont(TextStyle.MainHeader, FontFace.RobotoLight.getFileName());
		fontManager.registerFont(TextStyle.MainLongHeader, FontFace.RobotoLight.getFileName());
		fontManager.registerFont(TextStyle.SubHeader, FontFace.RobotoLight.getFileName());
		fontManager.registerFont(TextStyle.BodyCopy, FontFace.RobotoMedium.getFileName());
		fontManager.registerFont(TextStyle.BodyEmphasis, FontFace.RobotoItalic.getFileName());
		fontManager.registerFont(TextStyle.SubCopy, FontFace.RobotoMedium.getFileName());
		fontManager.registerFont(TextStyle.FieldText, FontFace.RobotoRegular.getFileName());
		fontManager.registerFont(TextStyle.ButtonPrimary, FontFace.RobotoBold.getFileName());
		fontManager.registerFont(TextStyle.ButtonSecondary, FontFace.RobotoLight.getFileName());
		fontManager.registerFont(TextStyle.DefaultLight, FontFace.RobotoLight.getFileName());
		fontManager.registerFont(TextStyle.DefaultRegular, FontFace.RobotoRegular.getFileName());
		fontManager.registerFont(TextStyle.DefaultMedium, FontFace.RobotoMedium.getFileName());
		fontManager.registerFont(TextStyle.DefaultBold, FontFace.RobotoBold.getFileName());		
		fontManager.registerFont(TextStyle.DefaultItalic, FontFace.RobotoItalic.getFileName());
		
		// NPS web view frame is its own drawable.
		values.putValue(NpsImages.NPSWebViewFrame, R.drawable.wwf_nps_frame);
		
		// Phone and tablet get different frame drawables; the SMS invite screen below maps its
		// frame, tablet frame, icon and close button to the same four drawables as this screen.
		values.putValue(LapsedUserImages.LapsedUserBackgroundFrame, R.drawable.gameboard_dialog);
		values.putValue(LapsedUserImages.LapsedUserBackgroundFrameTablet, R.drawable.wwf_game_board_dialog_bg_no_padding);
		// Reuses wwf_letterblank_shadow, also used for MainMenuImages.ListIconBackgroundActive.
		values.putValue(LapsedUserImages.LapsedUserIconImage, R.drawable.wwf_letterblank_shadow);
		values.putValue(LapsedUserImages.LapsedUserStartPlusImage, R.drawable.default_lapsed_user_plus);
		// Start button has separate phone and tablet state drawables, and the phone one is reused
		// by NewInstallUxImages.NewInstallUXSearchButton.
		values.putValue(LapsedUserImages.LapsedUserStartButton, R.drawable.default_lapsed_user_start_button_states);
		values.putValue(LapsedUserImages.LapsedUserStartButtonTablet, R.drawable.default_lapsed_user_start_button_tablet_states);
		values.putValue(LapsedUserImages.LapsedUserCloseButton, R.drawable.default_close_button_states);
		values.putValue(LapsedUserImages.LapsedUserCheckBox, R.drawable.default_checkbox_states);
		
		// New-install screen mixes its own newinstall drawables with two shared button state
		// drawables.
		values.putValue(NewInstallUxImages.NewInstallUXBackgroundFrame, R.drawable.newinstall_background);
		values.putValue(NewInstallUxImages.NewInstallUXArrow, R.drawable.newinstall_arrow);
		values.putValue(NewInstallUxImages.NewInstallUXDivider, R.drawable.newinstall_divider);
		values.putValue(NewInstallUxImages.NewInstallUXIconRandom, R.drawable.newinstall_icon_random);
		values.putValue(NewInstallUxImages.NewInstallUXIconSearch, R.drawable.newinstall_icon_search);
		values.putValue(NewInstallUxImages.NewInstallUXRandomMatchButton, R.drawable.wwf_button_small_states);
		values.putValue(NewInstallUxImages.NewInstallUXSearchButton, R.drawable.default_lapsed_user_start_button_states);
		
		// Same drawables as the lapsed-user frame, tablet frame, icon and close button.
		values.putValue(SmsInviteImages.SMSInviteBackgroundFrame, R.drawable.gameboard_dialog);
		values.putValue(SmsInviteImages.SMSInviteBackgroundFrameTablet, R.drawable.wwf_game_board_dialog_bg_no_padding);
		values.putValue(SmsInviteImages.SMSInviteIconImage, R.drawable.wwf_letterblank_shadow);
		values.putValue(SmsInviteImages.SMSInviteCloseButton, R.drawable.default_close_button_states);
		
		// Dialog background and LayoutImages.ContentPanel point to the same drawable, so editing
		// it changes both.
		values.putValue(AppImages.DialogBackground, R.drawable.wwf_tablet_content_panel_bg);
		
		// One tooltip arrow drawable per corner, chosen by which corner the arrow points from.
		values.putValue(ToolTipImages.ToolTipArrowUpperLeft, R.drawable.default_tooltip_upper_left);
		values.putValue(ToolTipImages.ToolTipArrowUpperRight, R.drawable.default_tooltip_upper_right);
		values.putValue(ToolTipImages.ToolTipArrowLowerLeft, R.drawable.default_tooltip_lower_left);
		values.putValue(ToolTipImages.ToolTipArrowLowerRight, R.drawable.default_tooltip_lower_right);
		
		values.putValue(LayoutImages.ContentPanel, R.drawable.wwf_tablet_content_panel_bg);
		// Subsection panels have their own background, distinct from the content panel.
		values.putValue(LayoutImages.ContentSubsection, R.drawable.wwf_tablet_panel_subsection_bg);
		
		// Large and general input fields are separate entries from InputImages.InputField above.
		values.putValue(LayoutImages.InputFieldLarge, R.drawable.input_field_large);
		values.putValue(LayoutImages.InputFieldGeneral, R.drawable.wwf_general_field);
		
		values.putValue(PromoImages.CompanyLogo, R.drawable.wwf_login_meldelix_logo);
		// Company logo and help link background complete the PromoImages keys begun earlier.
		values.putValue(PromoImages.HelpLinkBackground, R.drawable.wwf_login_help_link_bg);
		
		// These two values are style ids from R.style, not drawables, stored under
		// CreateGameImages keys in the same registry.
		values.putValue(CreateGameImages.TextStyleDescription, R.style.create_games_cell_description);
		values.putValue(CreateGameImages.TextStyleTitle, R.style.create_games_cell_title);
		
		// Left and right ribbon halves are separate drawables.
		values.putValue(NewRibbonImages.NewRibbonImageLeft, R.drawable.wwf_new_ribbon_left);
		values.putValue(NewRibbonImages.NewRibbonImageRight, R.drawable.wwf_new_ribbon_right);
		
	}

}
