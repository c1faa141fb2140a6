/*
 * Runs the bottled-water screen: creating it starts two POST requests, one for advertisement
 * images and one for water brands and water cards. Both replies arrive in onTextSuccess and are
 * told apart by request code. Image URLs feed the auto-playing pager, and the card and brand lists
 * go to two adapters that are built on the first reply and updated on later ones. Tapping a card
 * opens a send-water screen for a result, which reloads the lists when it returns RESULT_OK.
 * Tapping a brand opens a buy screen with its goodsId, and a reply with result code -3 logs the
 * user out and restarts at login.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.BrandOrCard;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.WaterBrand;
import com.quanotra.community.entity.WaterCard;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class WaterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WaterActivity.class.getSimpleName();
	//广告轮播图
	private AutoPlayingViewPager mAutoPlayingViewPager;
	//水卡list显示控件
	private ListViewForScrollView waterCardListView;
	//品牌列表
	private ListViewForScrollView waterBrandListView;
	//广告轮播图的图片list
	private List<String> advertisementImageList = new ArrayList<String>();
	//请求广告图code
	private static final int ADVERTISEMENT_REQUESTCODE = 101;
	
	//请求获取品牌及标准水卡信息code
	private static final int BRAND_LIST_AND_CARD_REQUESTCODE = 102;

	//请求购水code
    private static final int SEND_WATER_REQUESTCODE=1;
	//品牌adapter
	private WaterBrandAdapter brandAdapter;
	/**
	 * Built on the first successful brand/card reply and kept after that; later replies only swap
	 * its list through update.
	 */
	private WaterCardAdapter cardAdapter;

	/**
	 * Payload of the last successful brand/card reply; when it is non-null, onResume refreshes the
	 * lists.
	 */
	private BrandOrCard brandOrCard;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water);
		// Views are bound before any request starts because the reply handlers use the pager and
		// list fields set in initViews.
		initViews();
		initDatas();
	}
	
	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("桶装水");
		//广告轮播
		mAutoPlayingViewPager = findViewById(R.id.slideshowView_water);
		waterCardListView=(ListViewForScrollView)$(R.id.list_water_crad);
		waterBrandListView=(ListViewForScrollView)$(R.id.list_in_selling_goods);
		// Both lists share one listener, which tells them apart by the clicked list's view id.
		waterCardListView.setOnItemClickListener(itemClick);
		waterBrandListView.setOnItemClickListener(itemClick);
		// Placeholder image shown when the user has no water cards; its width is the screen width
		// minus 120dp as returned by DensityUtils.dip2px, so a 1080px screen where dip2px gives
		// 360 yields 720px.
		ImageView iv_no_coupon=new ImageView(this);
		iv_no_coupon.setImageResource(R.drawable.no_coupon);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(APPUtils.getWidth(this)-DensityUtils.dip2px(this,120), ViewGroup.LayoutParams.WRAP_CONTENT);
		iv_no_coupon.setLayoutParams(params);
		$LinearLayout(R.id.ll_no_coupon).addView(iv_no_coupon);
		// Hidden at first; a brand/card reply with a null or empty card list makes it visible.
		$LinearLayout(R.id.ll_no_coupon).setVisibility(View.GONE);
	}
	
	private void initDatas() {
		getAdvertisementUrl();
		getBrandListAndCard();
	}
	
	//获取广告图
	private void getAdvertisementUrl() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Selects which advertisement slot the server returns images for.
		params.put("simpleParam", "SrWaterTop");
		HttpClientUtils.newClient()
			.post("https://api.example/rest/ad/getAdInfoByAdPlace", params,
					new TextHandler(ADVERTISEMENT_REQUESTCODE, this));
	}
	
	//获取桶装水品牌列表及标准卡
	private void getBrandListAndCard() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Only the first page is requested; no later page is ever asked for.
		params.put("page", 1);
		HttpClientUtils.newClient()
			.post("https://api.example/rest/sr/water/getBrandListAndCard", params,
					new TextHandler(BRAND_LIST_AND_CARD_REQUESTCODE, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onStop() {
		// Stops the carousel while the screen is not visible; onResume restarts it.
		if (mAutoPlayingViewPager != null) {
			mAutoPlayingViewPager.stopPlaying();
		}
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Restarts playback only when images were loaded; the first load starts playback itself in
		// onTextSuccess.
		if (mAutoPlayingViewPager != null && !advertisementImageList.isEmpty()) {
			mAutoPlayingViewPager.startPlaying();
		}
		// Null until a brand/card reply succeeds, so this refresh runs only after the lists have
		// loaded once, for example when coming back from the buy screen.
		if(brandOrCard!=null)
			getBrandListAndCard();
		super.onResume();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		// Base handling runs first, then this method parses the body according to which request it
		// answers.
		super.onTextSuccess(requestCode, headers, responseString);
		final Gson gson = new Gson();
		switch (requestCode) {
			case ADVERTISEMENT_REQUESTCODE: {
			    final ResultList<Advertis> advertisResult= gson.fromJson(responseString, new TypeToken<ResultList<Advertis>>() {}.getType());
				final List<Advertis> advertisList;
			    // Result code 1 marks success; any other code shows the server message as a toast.
			    if (advertisResult.getResultCode() == 1) {
			        advertisList = advertisResult.getResultList();
			        // URLs are appended to the field list without clearing it, in server order, so
			        // pager page i matches advertisement i.
			        for (int i = 0; i < advertisList.size(); i++) {
			            advertisementImageList.add(advertisList.get(i).getAdImgUrl());
                    }
			        mAutoPlayingViewPager.initialize(advertisementImageList, true).build();
					mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener()
                    {
                        @Override
                        public void onPageItemClick(int pos) {
							// The tapped page index pos is used to index the server list, and an
							// empty URL string means the advertisement has no page to open.
							if(!advertisResult.getResultList().isEmpty()){
								String url = advertisResult.getResultList().get(pos).getAdHtmlUrl();
								if(!"".equals(url)){
									Intent intent = new Intent(WaterActivity.this, WebViewActivity.class);
									intent.putExtra("url", advertisList.get(pos).getAdHtmlUrl());
									intent.putExtra("title", "广告");
									startActivity(intent);
								}
							}else{
								showShortToast("该小区未开通此功能");
							}
                        }
                    });
	                mAutoPlayingViewPager.startPlaying();
	            } else {
	            	showShortToast(advertisResult.getResultMsg());
	            }
			}
			break;
			case BRAND_LIST_AND_CARD_REQUESTCODE: {
				ResultEntity<BrandOrCard> brandOrCardResult=gson.fromJson(responseString, new TypeToken<ResultEntity<BrandOrCard>>() {}.getType());
					// Code 1 fills the lists, -3 is handled as a forced logout, and any other code
					// shows the server message.
					if (brandOrCardResult.getResultCode() == 1) {
						brandOrCard=brandOrCardResult.getResultEntity();
						List<WaterCard> waterCardList=brandOrCard.getCardValue();
						// A null or empty card list shows the placeholder; otherwise the
						// placeholder is hidden and the card heading and card container are shown.
						if(waterCardList==null||waterCardList.isEmpty()){
							$LinearLayout(R.id.ll_no_coupon).setVisibility(View.VISIBLE);
						}else{
							$LinearLayout(R.id.ll_no_coupon).setVisibility(View.GONE);
							findViewById(R.id.tv_my_water_card).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_water_crad).setVisibility(View.VISIBLE);
						}
						// The adapter is created once and reused, so later refreshes go through
						// update and notifyDataSetChanged.
						if ( cardAdapter == null){
						cardAdapter = new WaterCardAdapter(this, waterCardList);
						waterCardListView.setAdapter(cardAdapter);
						}else{
							cardAdapter.update(waterCardList);
						}
						if (brandAdapter == null){
							brandAdapter = new WaterBrandAdapter(this, brandOrCard.getBrandValue());
							waterBrandListView.setAdapter(brandAdapter);
						}else{
							brandAdapter.update(brandOrCard.getBrandValue());
						}
					} else if (-3 == brandOrCardResult.getResultCode()) {
						BusinessUtils.userOut();
						Intent i = new Intent(this, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK removes this screen and the rest of the back
						// stack, so Back cannot return to it after logout.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
					} else {
						showShortToast(brandOrCardResult.getResultMsg());
					}
			}
			break;
			default:
				break;
		}
	}
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Failures get no handling here beyond the base class, so the lists and carousel keep
		// whatever they showed before.
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}


    private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()){
                case R.id.list_water_crad:
                    Intent intent=new Intent(WaterActivity.this,SendwaterActivity.class);
                    // The result comes back to onActivityResult under SEND_WATER_REQUESTCODE,
                    // where RESULT_OK triggers a reload.
                    startActivityForResult(intent,SEND_WATER_REQUESTCODE);
                    break;
                case R.id.list_in_selling_goods:
                    // Returns the WaterBrand that the brand adapter holds at this row; its goodsId
                    // tells the buy screen which product to show.
                    WaterBrand waterBrand= (WaterBrand) parent.getItemAtPosition(position);
                    Intent waterBuyIntent=new Intent(WaterActivity.this,WaterBuyActivity.class);
                    waterBuyIntent.putExtra("goodsId",waterBrand.getGoodsId());
                    startActivity(waterBuyIntent);
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads cards and brands only when the send-water screen reports success; a cancelled
        // screen changes nothing.
        if (requestCode == SEND_WATER_REQUESTCODE&&resultCode == RESULT_OK) {
            getBrandListAndCard();
        }
    }

    /**
     * Adapter over the user's water cards; it keeps a reference to the list it is given and shows
     * no rows when that list is null.
     */
    class WaterCardAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<WaterCard> waterCardList;
        public WaterCardAdapter(Context context, List<WaterCard> cardValue) {
            inflater = LayoutInflater.from(context);
            this.waterCardList=cardValue;
        }

        /**
         * Replaces the list reference and redraws the rows; it is used on every brand/card reply
         * after the first.
         */
        public void update(List<WaterCard> cardValue) {
            this.waterCardList=cardValue;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never called for it.
            return waterCardList!=null?waterCardList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return waterCardList!=null?waterCardList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WaterCard waterCard= (WaterCard) getItem(position);
            // Recycled row views are reused and only their texts are replaced; child views are
            // looked up again on each call.
            if(convertView==null)
            convertView=inflater.inflate(R.layout.item_water_card_list,null);
            TextView waterCardCount= convertView.findViewById(R.id.tv_water_card_count);
            TextView waterName= convertView.findViewById(R.id.tv_water_name);
            TextView periodOfValidity= convertView.findViewById(R.id.tv_period_of_validity);
            waterCardCount.setText(waterCard.getCount());
            waterName.setText(waterCard.getCardName());
            // The expiry date is shown after the "有效期至" prefix.
            periodOfValidity.setText("有效期至"+waterCard.getExpDate());
            return convertView;
        }
    }


	/**
	 * Adapter over the brands on sale; each row shows the logo, current and original price, name,
	 * description, sales count and rating.
	 */
	class WaterBrandAdapter extends BaseAdapter{
        private LayoutInflater inflater;
		private List<WaterBrand> waterBrandList;
		public WaterBrandAdapter(Context context, List<WaterBrand> waterBrandList) {
			inflater = LayoutInflater.from(context);
			this.waterBrandList = waterBrandList;
		}

		/**
		 * Swaps in the brand list from a newer reply and redraws the rows.
		 */
		public void update(List<WaterBrand> waterBrandList) {
			this.waterBrandList = waterBrandList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return waterBrandList!=null?waterBrandList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return waterBrandList!=null?waterBrandList.get(position):0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WaterBrand waterBrand= (WaterBrand) getItem(position);
			if(convertView==null)
                convertView=inflater.inflate(R.layout.item_water_brand_list,null);
			ImageView waterBrandLogo= convertView.findViewById(R.id.water_brand_logo);
			TextView bucketWaterPrice= convertView.findViewById(R.id.tv_bucket_water_present_price);
			TextView bucketWaterOriginalPrice= convertView.findViewById(R.id.tv_bucket_water_original_price);
			TextView waterBrandBame= convertView.findViewById(R.id.tv_water_brand_name);
			TextView waterBrandDescribe= convertView.findViewById(R.id.tv_water_brand_describe);
			TextView waterSalesAmount= convertView.findViewById(R.id.tv_water_sales_amount);
			TextView waterGoodRate= convertView.findViewById(R.id.tv_water_good_rate);
			// The original price is hidden when it is empty or equal to the current price; for
			// example, goodsPrice "18" and initPrice "20" show "¥18" next to a struck-through
			// "¥20".
			if(TextUtils.equals(waterBrand.getGoodsPrice(), waterBrand.getInitPrice()) || TextUtils.isEmpty(waterBrand.getInitPrice())){
				bucketWaterOriginalPrice.setVisibility(View.GONE);
			}else{
				bucketWaterOriginalPrice.setVisibility(View.VISIBLE);
				bucketWaterOriginalPrice.setText("¥"+waterBrand.getInitPrice());
                bucketWaterOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			bucketWaterPrice.setText("¥"+waterBrand.getGoodsPrice());
			waterBrandBame.setText(waterBrand.getBrandName());
			waterBrandDescribe.setText(waterBrand.getBrandDesc());
			// An empty sales count or score falls back to "0", so the rows read "已售0桶" and "0%好评".
			waterSalesAmount.setText("已售"+(TextUtils.isEmpty(waterBrand.getGoodsNum())?"0":waterBrand.getGoodsNum())+"桶");
			waterGoodRate.setText((TextUtils.isEmpty(waterBrand.getGoodsScore())?"0":waterBrand.getGoodsScore())+"%好评");
			// The logo is loaded into the row's ImageView by Universal Image Loader from the
			// brand's logo URL.
			ImageLoader.getInstance().displayImage(waterBrand.getBrandLogo(), waterBrandLogo);
			return convertView;
		}
	}
	
}
