/*
 * Builds a four-item bottom navigation bar and switches fragments in a container through the host
 * activity's support FragmentManager. The constructor casts its context to FragmentActivity and
 * calls initialize. initialize attaches a click listener to each item and adds a HomePageFragment
 * under tag "index_0". selectPage reuses a fragment found by tag "index_N" or creates one, hides
 * the current fragment, shows the chosen one, then recolors the items and notifies the callback.
 * currentFragment and current_index_bar hold the page shown between these calls;
 * onBackPressedPopOther is a separate double-press exit helper.
 */
package com.quanotra.community.framework.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.community.R;
import com.quanotra.community.fragment.HomePageFragment;
import com.quanotra.community.fragment.MyselfFragment;
import com.quanotra.community.fragment.ServiceFragment;
import com.quanotra.community.fragment.WeQuanFragment;
import com.quanotra.community.util.APPCache;

/**
 * LinearLayout控件重写类:底部切换Bar
 *
 */
public class BottomNavigationBar extends LinearLayout{
	
	/**
	 * Called from brightCurrentSelectBar; the constructor's first highlight runs before any
	 * setter, so that call reaches no callback.
	 */
	private OnBottomNavigationCallback mOnBottomNavigationCallback;
	/**底部导航当前选中的索引号*/
	public int current_index_bar=0;
	private FragmentManager fMgr;
	private Fragment currentFragment;
	/**
	 * Container id used by both initFragment and selectPage when adding fragments.
	 */
	private int fragmentRoot=R.id.root;
	public static final int INDEX_1=0;
	public static final int INDEX_2=1;
	public static final int INDEX_3=2;
	public static final int INDEX_4=3;
	
	private static final int NAVIGATION_BAR_COUNT = 4;
	/**
	 * Indexed by item position alongside ivs and tvs, so it needs NAVIGATION_BAR_COUNT entries or
	 * brightCurrentSelectBar overruns it.
	 */
	private int[] defaultImages= {
			R.drawable.ico_shouye1, R.drawable.ico_xin1,
			R.drawable.ico_weiquan1, R.drawable.ico_person1,
			};
	private int[] selectImages= {
			R.drawable.ico_shouye,R.drawable.ico_xin,
			R.drawable.ico_weiquan,R.drawable.ico_person,
			};
	private int defaultColor=0xff666666;
	private int selectColor=0xff1e7eef;
	private ImageView[] ivs=new ImageView[NAVIGATION_BAR_COUNT];
	private View[] layoustViews=new View[NAVIGATION_BAR_COUNT];
	private TextView[] tvs=new TextView[NAVIGATION_BAR_COUNT];
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	long exitTime = 0;
	
	public BottomNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, this);
		// Throws ClassCastException if the view is inflated with a context that is not a
		// FragmentActivity.
		fMgr = ((FragmentActivity)context).getSupportFragmentManager();
		ivs[0]=findViewById(R.id.iv_home);
		tvs[0]=findViewById(R.id.tv_home_text);
		layoustViews[0] = findViewById(R.id.home);
		
		ivs[1]=findViewById(R.id.iv_service);
		tvs[1]=findViewById(R.id.tv_service);
		layoustViews[1] = findViewById(R.id.service);
		
		ivs[2]=findViewById(R.id.iv_weiquan);
		tvs[2]=findViewById(R.id.tv_weiquan);
		layoustViews[2] = findViewById(R.id.weiquan);
		
		ivs[3]=findViewById(R.id.iv_self);
		tvs[3]=findViewById(R.id.tv_self);
		layoustViews[3] = findViewById(R.id.self);
		
		// Runs in the constructor; a later addRootLayout and initialize replace the home fragment
		// added here with one in the new root.
		initialize();
	}
	
	/**
	 * 给配置对应的导航R.id
	 * 在{@link #initialize()}方法前使用才能生效
	 * @param id
	 * @return this
	 */
	public BottomNavigationBar addRootLayout(int id) {
		// Only stores the id; it takes effect at the next initFragment or selectPage add.
		fragmentRoot=id;
		return this;
	}
	
	
	/** 设置参数监听器*/
	public void setOnBottomNavigationCallback(OnBottomNavigationCallback bn) {
		this.mOnBottomNavigationCallback = bn;
	}

	/**
	 * 给导航item添加监听事件,并初始化fragment
	 */
	public void initialize(){
		for (int i = 0; i < NAVIGATION_BAR_COUNT; i++) {
			dealBottomButtonsClickEvent(i, layoustViews[i]);
		}
		initFragment();
	}
	
	private void initFragment(){
        FragmentTransaction ft = fMgr.beginTransaction();
        // Removes only the tracked current fragment before adding a new home fragment.
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        Fragment f = new HomePageFragment();
        // The "index_0" tag matches the pattern selectPage searches by, so a later selectPage(0)
        // can reuse this instance.
        ft.add(fragmentRoot, f,"index_0");
        ft.commit();
        brightCurrentSelectBar(0);
        currentFragment=f;
        current_index_bar=0;
        
    }
	
	private void dealBottomButtonsClickEvent(int index,View view) {
		// Final local captured by the anonymous listener so each item calls selectPage with its
		// own index.
		final int selectIndex=index;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(selectIndex);
			}
		});
	}
	
	private void brightCurrentSelectBar(int position){
		for (int i = 0; i < NAVIGATION_BAR_COUNT; i++) {
			ivs[i].setBackgroundResource((i==position?selectImages[i]:defaultImages[i]));
			tvs[i].setTextColor((i==position?selectColor:defaultColor));
		}
		if(mOnBottomNavigationCallback!=null){
			mOnBottomNavigationCallback.cuttermItem(position);
		}
		
	}
	
	//两秒内连按两次返回键才关闭Activity
	public boolean onBackPressedPopOther(Activity context){
		long time=System.currentTimeMillis();
		// Example: exitTime 0 and a press at 10000 gives 10000 > 2000, so the toast shows and
		// exitTime becomes 10000; a press at 11500 gives 1500, so the activity finishes. Both
		// paths return true.
		if(time-exitTime>2000){
			Toast.makeText(context, "再按一次退出", Toast.LENGTH_LONG).show();
			exitTime=time;
			return true;
		}
		context.finish();
		return true;
	}
	
	/**根据不同索引跳转到不同Fragment*/
	public void selectPage(int position) {
		// An out-of-range index, or the index already shown, does nothing: no transaction and no
		// callback.
		if(position>=0&&position<NAVIGATION_BAR_COUNT&&current_index_bar!=position){
			//实现fragment切换
			String tag="index_"+position;
			Fragment f;
			FragmentTransaction ft = fMgr.beginTransaction();
			// Reusing a fragment found by tag keeps the instance; fragments are only hidden on
			// switch, never removed.
			f=fMgr.findFragmentByTag(tag);
			if(f==null){
				// The cases cover 0 to 3, the same range the guard allows, so f is set before the
				// add.
				switch (position) {
				case 0:
					f = new HomePageFragment();
					break;
				case 1:
					f = new ServiceFragment();
					break;
				case 2:
					f = new WeQuanFragment();
					break;
				case 3:
					f = new MyselfFragment();
					break;
				}
				ft.add(fragmentRoot, f, tag);
				// Also registers the new fragment in APPCache.fragments under the same tag.
				APPCache.fragments.put(tag, f);
			}
			if(currentFragment!=null){
				ft.hide(currentFragment);
			}
			ft.show(f);
			ft.commit();
			currentFragment = f;
			
			// Runs before current_index_bar is updated, so a callback reading that field still
			// sees the previous index.
			brightCurrentSelectBar(position);
			current_index_bar=position;
		}
	}	
	
	public interface OnBottomNavigationCallback{
		public void cuttermItem(int index);
	}
	
}
