/*
 * Shows a contact list sorted and indexed by first letter, with a letter bar that jumps to a
 * section and a search mode that filters by name. updateList sorts the users and reduces each sort
 * key to "#" or A–Z. It feeds a MatrixCursor to the AlphabetIndexer that the letter bar queries,
 * then hands the list to the main adapter. Tapping the search text runs mUp, which scrolls the top
 * area away in steps from fillSteps before showing the edit field and keyboard; cancel, back or a
 * tap on the background runs mDown to reverse it. Both adapters must be set before updateList or
 * any search.
 */
package com.valvalio.youxin.widget;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.UserFilterByNameLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.ui.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public  class MemListView {
	/**
	 * setDataList is called by updateList and by the search watcher. getItem must return UserInfo,
	 * because getListItem and getSearchListItem cast to it.
	 */
	public static abstract class MemListAdapter extends BaseAdapter{
		 public  abstract void  setDataList(ArrayList<UserInfo> dataList);
	}
	
	public void  setListAdapter(MemListAdapter a){
		mAdapter = a;
		contactsListView.setAdapter(a);
	}
	
	public void  setSearchListAdapter(MemListAdapter a){
		mRelustListView.setAdapter(a);
		mSearchAdapter = a;
	}
	
	public UserInfo getListItem(int position){
		return (UserInfo)mAdapter.getItem(position);
	}
	
	public UserInfo getSearchListItem(int position){
		return (UserInfo)mSearchAdapter.getItem(position);
	}
	
	/**
	 * UserInfo's own ordering is applied before the keys are rewritten. The same sorted list, with
	 * its keys changed, goes to the adapter even if building the cursor fails.
	 */
	public void  updateList(ArrayList<UserInfo> infos){
		if(infos.size() > 0){
			Collections.sort(infos);
		}
		try {
			MatrixCursor cursor = new MatrixCursor(COLUMN_NAME);
			for(int i = 0 ; i< infos.size(); i++){
				UserInfo ui = infos.get(i);
				ui.getSortKey();
				try{
					// Replaces the stored key with its bucket letter. This is idempotent: "Z"
					// stays "Z" and "#" stays "#", so repeated updates are stable. An empty or
					// null key throws here and that row is given "#" so it stays in the cursor.
					String sk = getSortKey(ui.getSortKey());
					ui.setSortKey(sk);
				}catch(Exception e){
					e.printStackTrace();
					ui.setSortKey("#");
				}
				// Values follow COLUMN_NAME, so the bucketed sort key sits in column 4, the column
				// the indexer reads.
				cursor.addRow(new Object[] {ui.getId(),ui.getName(),ui.getMood(),ui.getHeadID(),ui.getSortKey()});
			}
			// The alphabet starts with "#", so section 0 is the non-letter bucket and sections 1
			// to 26 are A to Z.
			indexer = new AlphabetIndexer(cursor, 4, alphabet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.setDataList(infos);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setOnListItemClickListener(AdapterView.OnItemClickListener lis){
		contactsListView.setOnItemClickListener(lis);
	}
	
	public void setOnSearchListItemClickListener(AdapterView.OnItemClickListener lis){
		mRelustListView.setOnItemClickListener(lis);
	}

	private AlphabetIndexer indexer;
	private MemListAdapter mAdapter;
	private MemListAdapter mSearchAdapter;
	private View mView;
	private Context mContext;
	
	public MemListView(Context c){
		mContext = c;
		// This is the height of the title area scrolled away when search opens; at density 3 it is
		// 150 px.
		mTitlePx = CommonUtil.dip2px(mContext, 50);
		mView = LayoutInflater.from(c).inflate(R.layout.custom_mem_list_layout, null);
	    contactsListView = (ListView) mView.findViewById(R.id.list_view);	
	    CommonUtil.makeTransparent(contactsListView);
	    mLetterListView = (MyLetterListView)mView.findViewById(R.id.mLetterListView);
	    mScrollView = mView.findViewById(R.id.scroller_layout);
	    
	    
	    ///search
	    mSearchText = (EditText)mView.findViewById(R.id.search_text);
	    mRelustLayout = mView.findViewById(R.id.search_result_layout);	       
	    mResultBg = mView.findViewById(R.id.search_result_bg);
	    mResultBg.setOnClickListener(mLis);
	    mRelustListView = (ListView)mView.findViewById(R.id.result_list_view);
	    CommonUtil.makeTransparent(mRelustListView);
	    mClearBtn = mView.findViewById(R.id.clear_btn);    
	    
	    mCancelBtn = (Button)mView.findViewById(R.id.cancel);
	    mClearBtn.setOnClickListener(mLis);
	    
	    mClickText = (TextView)mView.findViewById(R.id.search_click_text);
	    mClickText.setOnClickListener(mLis);
	    mCancelBtn.setOnClickListener(mLis);
	    
	    mSearchText.setVisibility(View.GONE);   ///搜索输入框初始不出现
	    mSearchText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Changes are ignored while search is hidden. hideSearch clears the text before
				// dropping the flag, so that clearing still resets the clear button and the result
				// list.
				if(mIsShowSearch){
					String com = arg0.toString();
					if(com != null && com.length() > 0 ){						
						mClearBtn.setVisibility(View.VISIBLE);
					}else{
						mClearBtn.setVisibility(View.INVISIBLE);
					}    
					
					if(mFilterLogic == null)
						mFilterLogic = new UserFilterByNameLogic(mAdapter);
				    ArrayList<UserInfo> res = mFilterLogic.getSearchUser(com);
					mSearchAdapter.setDataList(res);
				    // Null or empty results still go to the search adapter, but they hide the
				    // result layout.
				    if(res!=null && res.size() > 0 ){
						mRelustLayout.setVisibility(View.VISIBLE);
						mView.invalidate();
					}else{
						mRelustLayout.setVisibility(View.GONE);
					}
				}
			}
		});	    
	    mSearchText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean re = false;
				// Consumes back only while searching. Both the down and up events of the key
				// arrive here, and the guard in hideSearch makes the second one a no-op.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsShowSearch){
					hideSearch();
					re = true;
				}
				return re;
		}});
	    setAlpabetListener();
	}
	
	private View.OnClickListener mLis = new View.OnClickListener() {									
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.clear_btn:
				mSearchText.setText("");
				break;
			case R.id.cancel:
				hideSearch();
				break;
			case R.id.search_click_text:
				showSearch();
				break;
			case R.id.search_result_bg:
				hideSearch();
				break;
			}
		}
	};
	
	private void showSearch(){
		// Repeated taps while search is open are ignored.
		if(!mIsShowSearch){
			mIsShowSearch = true;			
			fillSteps();
			mRelustLayout.post(mUp);
		}	
	}
	
	private void hideSearch(){
		if(mIsShowSearch){
			mCancelBtn.setVisibility(View.GONE);
			InputMethodManager i = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			i.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
			mSearchText.setText("");
			mIsShowSearch = false;
			
			fillSteps();
			mResultBg.clearAnimation();
			mResultBg.setVisibility(View.GONE);
			mRelustLayout.setVisibility(View.GONE);
			mRelustLayout.post(mDown);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scrolls up one step every 40 ms, taking steps from the end of mSteps. When they run out it
	 * fades in the background and swaps the tap text for a focused edit field with the keyboard.
	 * It stops reposting as soon as search is hidden.
	 */
	private Runnable mUp = new Runnable() {
		@Override
		public void run() {
			if(mIsShowSearch){
				if(mSteps.size() == 0){
					
					AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
					aa.setDuration(1000);
					aa.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
					mResultBg.startAnimation(aa);
					mResultBg.setVisibility(View.VISIBLE);
					
					mClickText.setVisibility(View.GONE);
					mSearchText.setVisibility(View.VISIBLE);
					mSearchText.requestFocus();
					mCancelBtn.setVisibility(View.VISIBLE);
					InputMethodManager imm =(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					int s = mSteps.remove(mSteps.size() - 1);
					int t = s + mScrollView.getScrollY();
					// Clamped so the scroll never passes the title height.
					if(t > mTitlePx)
						t = mTitlePx;
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mUp, 40);
				}
			}
		}
	};
	
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			// Also ends early if search was reopened, restoring the tap text either way.
			if(mSteps.size() == 0 || mIsShowSearch){
				mClickText.setVisibility(View.VISIBLE);
				mSearchText.setVisibility(View.GONE);
			}else{
				int s = mSteps.remove(mSteps.size() - 1);
				int t = mScrollView.getScrollY() - s;
				// Clamped so the scroll never goes above the top.
				if(t < 0)
					t = 0;
				mScrollView.scrollTo(0, t);
				mScrollView.postDelayed(mDown, 40);
			}	
		}
	};
	private int mTitlePx;
	/**
	 * Shared by mUp and mDown; null until the first fillSteps, which refills it only when it is
	 * empty.
	 */
	private List<Integer> mSteps;
	
	
    ///////////////////////////////////////////
    private ListView contactsListView;
    private MyLetterListView mLetterListView;
    
    ////search
    private Button mCancelBtn;
    private View mRelustLayout;
    private ListView mRelustListView;
    private EditText mSearchText;
    private View mResultBg;
    private UserFilterByNameLogic mFilterLogic;
    private View mClearBtn;
    private TextView mClickText;
    private boolean mIsShowSearch;
    private View mScrollView;
    ///
    
    
    private static final String[] COLUMN_NAME = new String[] {"uin","name","mood","headid","sort_key"};
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	private void setAlpabetListener(){
		mLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {		
			@Override
			public void onTouchingLetterChanged(int selectionIndex, String sectionLetter, int state) {
				// Null until updateList has built a cursor.
				if (indexer == null) {
		            return;
		        }				
		        int position = indexer.getPositionForSection(selectionIndex);		
		        // Only states -3 and -2 move the list, both to the first row of the touched
		        // section; other states are ignored.
		        switch (state)
		        {
		            case -3:
		                if (position == 0 || position == 1)
		                {
		                	contactsListView.setSelection(position);
		                }
		                else
		                {
		                	contactsListView.setSelection(position);
		                }
		                break;
		            case -2:
		            	contactsListView.setSelection(position);
		            	break;
		        }
			}
		});
	}
	
    /**
     * Takes the first character, upper-cased: "bravo" gives "B", while "7" or a non-Latin letter
     * gives "#".
     */
    private String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";
    }
    
    /**
     * The caller must add this view to a hierarchy, since this class is not itself a View.
     */
    public View getView(){
		return mView;
	}
    
    /**
     * Builds odd steps 1, 3, 5… while their running sum fits, then adds a remainder so the total
     * is exactly mTitlePx. Example: 150 px gives 1 to 23 (sum 144) plus 6. The runnables take
     * steps from the end, so 6 comes first, then 23, 21 and on down to 1: 13 steps, about half a
     * second at 40 ms each.
     */
    private void fillSteps(){
    	 if(mSteps == null || mSteps.size() == 0){  
    		 mSteps = new ArrayList<Integer>();
    		 int c = 0;
    		 int t = 1;
    		 while((c += t) <= mTitlePx){
    			 mSteps.add(t);
    			 t += 2;
    		 }
    		 mSteps.add(mTitlePx - (c - t));
    	 }
	}
}
