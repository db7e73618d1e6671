/*
 * Runs the reader: a view switcher flips between a start screen and a web view that shows one
 * bundled HTML page per page index, with -1 meaning the introduction page. goToPage is the path
 * every page change takes: it saves the index to preferences, loads the asset, reads that page's
 * line range from a bundled index file and flashes the page and line overlays. Swipes, both go-to
 * dialogs, bookmarks and the start button all end there, and each screen switch calls
 * invalidateMenu so the page-only menu items follow. A banner ad is loaded and, on failure,
 * retried after thirty seconds.
 */
package com.renravik.kieu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends Activity {
	
	private WebView wvContent;
	private ViewSwitcher switcher;
	private Button btnRead,btnBookmark, btnGoToPage, btnGoToLine;
	private TextView tvLocation,tvLine;
	private AdView adView;
	private Handler mHandler;
	private GestureDetector gDetector;
	/**
	 * Fling limits in pixels and pixels per second: a page turn needs more than 120 of sideways
	 * travel, no more than 250 of vertical drift and a sideways speed above 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Line range and first-line text of the page shown last, set by getLineInfo; startLine is
	 * zero-based and stays -1 until a page's record is read.
	 */
	private int startLine = -1;
	private int countLine = 0;
	private String firstLine = "";
	
	/**
	 * Zero-based page index; -1 selects the introduction asset, and MIN_PAGE and MAX_PAGE bound
	 * swipes to -1 through 135, which makes 136 numbered pages.
	 */
	private int currentPage = -1;
	private int MAX_PAGE = 135;
	private int MIN_PAGE = -1;
	
	/**
	 * Upper bound of the go-to-line dialog.
	 */
	private int MAX_LINE = 3254;
	
	/**
	 * Read from preferences on start, after every page load and after the settings screen returns.
	 */
	private boolean isShowNote=true;
	
	private SharedPreferences settings;
	
	private OnClickListener startReadClicked = new OnClickListener() {
		public void onClick(View v) {		
			// Child 1 is the reader; the menu is rebuilt so page items can appear, then the saved
			// page, or the introduction if none was saved, is loaded.
			switcher.setDisplayedChild(1);
			invalidateMenu();
			goToPage(currentPage);
		}
	};
	
	private OnClickListener goToBookmarkClicked = new OnClickListener() {
		public void onClick(View v) {		
			showBookmarkList();
		}
	};
	
	private OnClickListener goToPageClicked = new OnClickListener() {
		public void onClick(View v) {		
			showGoToDialog(0);
		}
	};
	
	private OnClickListener goToLineClicked = new OnClickListener() {
		public void onClick(View v) {		
			showGoToDialog(1);
		}
	};
	
	/**
	 * Mode 0 picks a page and any other mode a line; the text field and the bar show one-based
	 * values and keep each other in step, and Go converts back before calling goToPage.
	 */
	private void showGoToDialog(final int mode){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.goto_layout);
		
		String title = "Tới trang";
		int max = MAX_PAGE+1;
		int currentVal = currentPage;
		if (mode!=0){
			title = "Tới câu";
			max = MAX_LINE;
			currentVal = startLine;
		}
		
		// Converts to one-based for display, with the introduction shown as 1: page -1 or page 0
		// both show 1, page 5 shows 6.
		if (currentVal<0)
			currentVal = 0;
		currentVal+=1;
		
		final int maxValue = max;
		final String maxStr = "/"+max;
		final String currentValStr = ""+currentVal;
		
		dialog.setTitle(title);
		
		final TextView tvMax = (TextView) dialog.findViewById(R.id.tv_max);
		tvMax.setText(maxStr);
		
		final EditText edtCurrent = (EditText) dialog.findViewById(R.id.edt_index);
		edtCurrent.setText(currentValStr);
		final SeekBar seekVal = (SeekBar) dialog.findViewById(R.id.seek_index);
		seekVal.setMax(max);
		seekVal.setProgress(currentVal);
		
		edtCurrent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				
				// An empty field leaves the bar alone. A typed value is clamped before it moves
				// the bar, so typing 200 in page mode sets the bar to 136 and the bar's callback
				// writes 136 back into the field.
				if (!str.equals("")) {
					int val = Integer.parseInt(str);
					if (val>maxValue) val = maxValue;
					if (val<0) val=0;
					seekVal.setProgress(val);
				}
			}
		});
		
		
		seekVal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				edtCurrent.setText(""+seekBar.getProgress());
				// Keeps the cursor at the end, so the next typed digit follows this one.
				edtCurrent.setSelection(edtCurrent.length());
			}
		});
		
		Button btnGo = (Button) dialog.findViewById(R.id.btn_go);
		
		btnGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switcher.setDisplayedChild(1);
				invalidateMenu();
				
				// Page mode: bar 1 becomes page 0 and bar 0 becomes -1, the introduction. Line
				// mode maps the one-based line to the page that holds it.
				int page = seekVal.getProgress()-1;
				if (mode!=0){					
					page = getPageNumber(seekVal.getProgress());
				}
				goToPage(page);
				dialog.dismiss();
			}
		});
		
		dialog.show();		
	}
	
	/**
	 * Rebuilding the menu reruns onPrepareOptionsMenu so page-only items match the visible screen;
	 * the call exists only from Honeycomb on.
	 */
	@SuppressLint("NewApi") protected void invalidateMenu(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}
	
	
	protected int getPageNumber(int line){
		if (line==0) return -1;
		int pageNumber = -1;
		try {
			InputStream input = getAssets().open("log_kieu_1866_detail.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			String str;
			String[] strs;
			int startLine,count;
			line--;
			while ((str = in.readLine()) != null) {
				if (!str.trim().startsWith("kieu_1866_")) continue; 
				strs = str.split(":");
				if (strs==null || strs.length<3)
					continue;
				
				startLine = Integer.parseInt(strs[2].substring(0,strs[2].indexOf(",")));				
				count = Integer.parseInt(strs[1]);
				
				if (line>=startLine && line<startLine+count){
					pageNumber = Integer.parseInt(strs[0].substring("kieu_1866_".length()));
					break;
				}
				
			}		
			in.close();
		} catch (Exception e) {
			Log.e("Error", "Read file error!");
		}
		return pageNumber;
	}	
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A stored value of another type makes these getters throw, and the defaults are then
		// used.
		try {
			isShowNote = settings.getBoolean("pref_showfullnote", true);
			currentPage = settings.getInt("currentPage", -1);
		}
		catch (Exception ex){
			isShowNote = true;
			currentPage=-1;
		}
		
		initializeControls();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "ClickableViewAccessibility" })
	private void initializeControls() {

		gDetector = new GestureDetector(new GestureListener());
		
		wvContent = (WebView) findViewById(R.id.wv_content);
		// Returning false lets the web view still scroll and take taps after the gesture detector
		// has seen the event.
		wvContent.setOnTouchListener(new OnTouchListener() {  
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gDetector.onTouchEvent(event);
				return false;
			}
		});			
		
		wvContent.setWebViewClient(new WebViewClient(){
			// setNoteVisibility is script in the page, so it can only be called once the page has
			// loaded; the preference is reread each time so a change applies to the next page.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isShowNote = settings.getBoolean("pref_showfullnote", true);
				view.loadUrl("javascript:setNoteVisibility("+isShowNote+")");
			}
		});
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches the JSInterface methods through the name Android.
		wvContent.addJavascriptInterface(new JSInterface(this), "Android");
		
		switcher = (ViewSwitcher) findViewById(R.id.switch_main);

		btnRead = (Button) findViewById(R.id.btn_read);
		btnRead.setOnClickListener(startReadClicked);
		
		btnBookmark = (Button) findViewById(R.id.btn_gotobookmark);
		btnBookmark.setOnClickListener(goToBookmarkClicked);
		
		btnGoToPage = (Button) findViewById(R.id.btn_gotopage);
		btnGoToPage.setOnClickListener(goToPageClicked);
		
		btnGoToLine = (Button) findViewById(R.id.btn_gotoline);
		btnGoToLine.setOnClickListener(goToLineClicked);
		
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLine = (TextView) findViewById(R.id.tv_line);
		
		initializeAdView();
	}

	private void initializeAdView() {
		mHandler = new Handler();
		adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			public void onAdFailedToLoad(int errCode) {
				adView.setVisibility(View.GONE);
				// Clearing pending callbacks first keeps at most one retry queued, however often
				// loading fails.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						refresh();
					}
				}, 30000);
			}
		});
	}

	public final void refresh() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	// A retry still waiting goes with the activity.
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	

	@Override
	public void onBackPressed() {
		// Back returns from the reader to the start screen; only on the start screen does it leave
		// the activity.
		if (switcher.getDisplayedChild()!=0){
			switcher.setDisplayedChild(0);
			invalidateMenu();
		}
		else			
			super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private String getUrlPage(int pageNumber){
		// Real pages map to numbered HTML assets; any negative index loads the introduction asset.
		return pageNumber>=0 ? "file:///android_asset/kieu_1866_"+ pageNumber +".html" : "file:///android_asset/gt.html";
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views get the event first, but the result is the gesture detector's, so a swipe is
		// detected even over the web view.
		super.dispatchTouchEvent(ev);  
	    return gDetector.onTouchEvent(ev);
	}
	
	private class GestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent p_event1, MotionEvent p_event2, float p_velocityX, float p_velocityY) {
			// Too much vertical drift means this is no sideways swipe. Example: start x 400, end x
			// 200, drift 30 and speed 900 make a leftward swipe, which turns to the next page.
			if (Math.abs(p_event1.getY() - p_event2.getY()) > SWIPE_MAX_OFF_PATH ) {
				return false;
			}
			if (p_event1.getX() - p_event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(p_velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				nextPage();
	        } else if (p_event2.getX() - p_event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(p_velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	previousPage();
	        }
			else
				return false;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolling the page flashes the location overlays again.
			animateTextView(currentPage);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	/**
	 * Steps back one page, stopping at the introduction, -1.
	 */
	public void previousPage(){
		currentPage--;
		if (currentPage < MIN_PAGE)
			currentPage=MIN_PAGE;
		goToPage(currentPage);

	}
	
	/**
	 * Steps forward one page, stopping at the last page, 135.
	 */
	public void nextPage(){
		currentPage++;
		if (currentPage>MAX_PAGE)
			currentPage=MAX_PAGE;
		goToPage(currentPage);
	}
	
	/**
	 * commit writes synchronously, so the page is saved before loading starts and a restart
	 * resumes here. Line info is read only for real pages; on the introduction the old values
	 * stay, and the overlay is hidden there anyway.
	 */
	private void goToPage(int pageNumber){
		currentPage = pageNumber;
		Editor editor = settings.edit();
        editor.putInt("currentPage", pageNumber);
        editor.commit();     		
		
		wvContent.loadUrl(getUrlPage(pageNumber));
		if (pageNumber>=0)
			getLineInfo(pageNumber);
		animateTextView(pageNumber);
	}
	
	
	/**
	 * Stores the line range and first-line text of the first index record containing this page's
	 * name. Text after the comma is the first line, and any colons in it split it further, so the
	 * extra fields are joined back. A record with fewer than three fields, or no matching record,
	 * leaves the fields as they were.
	 */
	private void getLineInfo(int pageNumber){		
		try {
			InputStream input = getAssets().open("log_kieu_1866_detail.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			String str;
			String[] strs;
			while ((str = in.readLine()) != null) {
				if (!str.trim().contains("kieu_1866_"+pageNumber)) continue; 
				strs = str.split(":");
				if (strs==null || strs.length<3)
					break;
				startLine = Integer.parseInt(strs[2].substring(0,strs[2].indexOf(",")));
				countLine = Integer.parseInt(strs[1]);
				firstLine = strs[2].substring(strs[2].indexOf(",")+1);
				if (strs.length>3){
					for (int i=3;i<strs.length;i++){
						firstLine += ":"+strs[i];
					}
				}
				break;
			}
			in.close();
		} catch (Exception e) {
			Log.e("Error", "Read file error!");			
		}
	}
	
	
	/**
	 * Shows page n+1 of 136 and the one-based line range, both fading over two seconds and then
	 * hidden. Example: startLine 72 and countLine 24 show 73-96.
	 */
	private void animateTextView(int pageNumber){
		if (pageNumber>=0){
			tvLocation.setVisibility(View.VISIBLE);
			tvLocation.setText("Trang "+(pageNumber+1)+"/"+(MAX_PAGE+1));			
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(2000);		
			
			tvLocation.startAnimation(anim);		
			tvLocation.postDelayed(new Runnable() {				
				@Override
				public void run() {
					tvLocation.setVisibility(View.GONE);				
				}
			}, 2000);
			
			tvLine.setVisibility(View.VISIBLE);
			tvLine.setText("Câu "+(startLine+1)+"-"+(startLine+countLine));
			AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
			anim2.setDuration(2000);		
			
			tvLine.startAnimation(anim2);		
			tvLine.postDelayed(new Runnable() {				
				@Override
				public void run() {
					tvLine.setVisibility(View.GONE);				
				}
			}, 2000);
		}
		else{
			tvLocation.setVisibility(View.GONE);
			tvLine.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	    return gDetector.onTouchEvent(me);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.action_settings){			
			Intent intent = new Intent(this, SettingActivity.class);
			// Request code 1 is what onActivityResult checks to reapply the note setting.
			startActivityForResult(intent, 1);
		}
		else if (item.getItemId()==R.id.action_bookmark)
			showBookmarkDialog();
		else if (item.getItemId()==R.id.action_gotoline)
			showGoToDialog(1);
		else if (item.getItemId()==R.id.action_gotopage)
			showGoToDialog(0);
		else if (item.getItemId()==R.id.action_showbookmarks)
			showBookmarkList();
		else return super.onOptionsItemSelected(item);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items 1 to 4 show only on the reader with a real page; item 0 is left as inflated. The
		// null check lets this run before the switcher is looked up.
		if (switcher!=null && switcher.getDisplayedChild()>0 && currentPage>=0){
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(true);
			menu.getItem(4).setVisible(true);
		}
		else{
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
			menu.getItem(4).setVisible(false);
		}
		return true;
	}
	
	private void showBookmarkDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.bookmark_layout);		
		dialog.setTitle("Đánh dấu trang");	
		final EditText edtNote = (EditText) dialog.findViewById(R.id.edt_bookmarknote);
		edtNote.setText(firstLine);
		Button btnSave = (Button) dialog.findViewById(R.id.btn_bookmark);		
		btnSave.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Stored as page:note, with the current page's first line offered as the default
				// note.
				Utility.addBookmark(getApplicationContext(), currentPage+":"+edtNote.getText().toString().trim());
				dialog.dismiss();
			}
		});		
		dialog.show();		
	}
	
	private void showBookmarkList(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.bookmarkview);		
		dialog.setTitle("Bookmarks");	
		final ListView lsBookmark = (ListView) dialog.findViewById(R.id.lv_lsBookmark);
		final TextView tvEmpty = (TextView) dialog.findViewById(R.id.tv_bookmarkempty);
		// The empty text shows at once when nothing is stored; deleting and clearing show it again
		// when the list empties.
		ArrayList<BookmarkItem> lsBookmarks = Utility.getAllBookmarks(this);
		if (lsBookmarks.size()==0){
			tvEmpty.setVisibility(View.VISIBLE);
		}
		final BookmarkAdapter dataAdapter = new BookmarkAdapter(this, R.layout.bookmark_item, lsBookmarks);
		lsBookmark.setAdapter(dataAdapter);		
		
		Button btnDelete = (Button) dialog.findViewById(R.id.btn_deletebookmark);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				int c = 0;
				// The index advances only past kept items, since removing one shifts the next into
				// its slot. Example: A checked, B, C checked: A goes, B stays at 0, C goes,
				// leaving B.
				while (c < dataAdapter.getCount()){
					BookmarkItem item = dataAdapter.getItem(c);
					if (item.check)
						dataAdapter.remove(item);
					else{
						c++;
					}
				}	
				// Saves the adapter's own list, which its remove has kept equal to the rows shown.
				Utility.saveAllBookmarks(getApplicationContext(), dataAdapter.getListBookmarks());
				if (dataAdapter.getCount()==0){
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button btnClear = (Button) dialog.findViewById(R.id.btn_clearbookmark);
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Clears both adapter lists, then the empty list is saved.
				dataAdapter.clear();	
				tvEmpty.setVisibility(View.VISIBLE);
				Utility.saveAllBookmarks(getApplicationContext(), dataAdapter.getListBookmarks());
			}
		});
		
		lsBookmark.setOnItemClickListener(new OnItemClickListener() {
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               BookmarkItem item = (BookmarkItem) parent.getItemAtPosition(position);	
               switcher.setDisplayedChild(1);
				invalidateMenu();
				goToPage(item.page);
				dialog.dismiss();
           }
		});
		dialog.show();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from settings: reapply note visibility to the page already loaded, without
		// reloading it.
		if (requestCode==1){
			isShowNote = settings.getBoolean("pref_showfullnote", true);
			wvContent.loadUrl("javascript:setNoteVisibility("+isShowNote+")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
