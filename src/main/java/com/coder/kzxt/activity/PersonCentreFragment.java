/*
 * Builds the personal-centre tab of the main bottom-tab activity. It shows either a login prompt
 * or the signed-in user's avatar, name, balance and message badge, plus entries that open
 * per-feature screens. onCreate prepares the avatar options and balance preferences; onCreateView
 * inflates the layout once into v, then refreshes user info and rebinds listeners every time the
 * view is requested. Most screens start with request code 3, so onActivityResult can reload the
 * background and refresh user info, balance or badge by result code. A receiver registered in
 * initView keeps the balance current, and the host pushes refreshes through the two listener
 * interfaces and takes messages through its Handler.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.peoplearn.activity.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Implementing the host's two callback interfaces lets the tab activity refresh this page through
 * onMainUpadtection and onMainUpPerson without recreating the fragment.
 */
public class PersonCentreFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateListener,MainBottomTabPagerActivity.OnMainUpdatePersonListener{
	/**
	 * Directory for the cropped background image yunketang_bg.jpg, which initView, showDialog,
	 * startPhotoCrop and onActivityResult all build paths against.
	 */
	private static final String FILE_SAVEPATH = Constants.BG_PIC_URL;
	/**
	 * Directory the downloaded code image is written into as yunketang_code.jpg.
	 */
	private static final String CODE_SAVEPATH = Constants.CODE_PIC_URL;
	private RelativeLayout user_img_layout;
	private RelativeLayout user_img_loginregistion;
	private RelativeLayout user_balance;
	private ScrollView me_scroll_img;
	private ImageView user_img_picture_bg;
	private ImageView slide_menu_top_head_img;
	private ImageView user_img_bg, user_img_picture_nologin;
	private TextView me_my_loginId;
	private TextView user_img_name;
	private TextView user_balance_text;
	private PublicUtils pu;
	/**
	 * imgBgFile is assigned in initView and again in startPhotoCrop with the same file name;
	 * onActivityResult dereferences it, which relies on initView having run first.
	 */
	private File imgBgFile,imgCodeFile;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView leftImage,leftImagenoti;
	/**
	 * Obtained from the host in onAttach; this class sends it the empty messages 4 and 0, whose
	 * handling is left to the host.
	 */
	private Handler handler;
	private MyBalance_BroadcastReciver myBalance_BroadcastReciver;//余额的广播接收者
	/**
	 * Preferences file "balanceStart"; the only key read here is isFirst, which defaults to true
	 * when it has never been written.
	 */
	private SharedPreferences sp;
	/**
	 * Set to true by lazyLoad and not reset anywhere in this class; setUserInfo skips the
	 * first-time balance step while it is false.
	 */
	private boolean isVisible=false;//判断是否可见
	
	// 所有控制二维码下载的变量
	private TextView sliding_twocode_downloadTextView;
	private ImageView sliding_twocode_img;
	private RelativeLayout sliding_twocode_layout;
	private BitmapUtils bitmapUtils;
	
	// 侧滑布局控件
	private RelativeLayout sliding_my_set_layout;
	private RelativeLayout sliding_my_about_layout;
	private RelativeLayout sliding_my_down_layout;
	private RelativeLayout sliding_my_feedback_layout;
	private RelativeLayout sliding_my_class_layout;// 我的班级
	private RelativeLayout sliding_my_course_layout;// 我的课程
	private RelativeLayout sliding_my_notification_layout;// 我的各种通知
	private RelativeLayout sliding_my_collection_layout;// 我的收藏
	private RelativeLayout sliding_my_questions_layout;// 我的问答
	private RelativeLayout sliding_my_posters_layout;//我的帖子
	private RelativeLayout sliding_my_practice_layout;//我的作业
	private RelativeLayout sliding_my_exam_layout;//我的考试
	private RelativeLayout sliding_my_gambit_layout;//我的话题
	private RelativeLayout sliding_my_order_layout;//我的订单
	
	/**
	 * Dialog items by index: 0 opens the gallery, 1 cancels; showDialog relies on this order.
	 */
	private String[] items = new String[] { "选择图片", "取消" };
	/**
	 * Root view kept across onCreateView calls so the layout and its receiver registration are
	 * created only once per fragment instance.
	 */
	private View v;

	@SuppressLint("WorldWriteableFiles")
	public void onCreate(Bundle savedInstanceState) {
		// 添加activity到Activity的数组中
		super.onCreate(savedInstanceState);
		// Registers the hosting activity in the application's activity list.
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		
		// 头像显示配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(200))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// 取出sharepreferce 中存的余额 中的数据
		sp = getActivity().getSharedPreferences("balanceStart", Context.MODE_PRIVATE);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView registers the balance receiver, so running it only on first inflation keeps a
		// single registration that onDestroy can undo.
		if(v==null) {
			v = inflater.inflate(R.layout.person_centre_fragment, container, false);
			// 开始初始化获取所有布局文件
			initView();
		}

		// 初始化登录完成后的各种个人信息
		setUserInfo(true);

		// 给所有的布局文件添加监听
		initListener();
		
		// When the fragment's view is recreated, the cached view may still belong to the old
		// container; detaching it first avoids the IllegalStateException ViewGroup throws when
		// adding a child that already has a parent.
		ViewGroup parent = (ViewGroup) v.getParent();
		if(parent!=null) {
			parent.removeView(v);
		}
		return v;
	}

	
	// 获取所有布局文件句柄
		private void initView() {
			// 给文字余额注册广播接收者
			IntentFilter intentFilter = new IntentFilter();
			// The sender must broadcast this exact action, and because a permission is passed to
			// registerReceiver, only senders holding that permission are delivered; a null
			// scheduler runs onReceive on the main thread, so it may touch views directly.
			intentFilter.addAction("android.intent.action.PEOPLEARN_MY_BALANCE");
			myBalance_BroadcastReciver=new MyBalance_BroadcastReciver();
			getActivity().registerReceiver(myBalance_BroadcastReciver, intentFilter, "com.coder.peoplearn.activity.permission.MY_BALANCE", null);
			
			TextView title=(TextView) v.findViewById(R.id.title);
			title.setText("我的");
			leftImage=(ImageView)v.findViewById(R.id.leftImage);
			leftImagenoti=(ImageView)v.findViewById(R.id.leftImagenoti);
			leftImage.setImageResource(R.drawable.me_center_notif);
			
			// ScrollView图片滑动布局
			me_scroll_img=(ScrollView)v.findViewById(R.id.me_scroll_img);
			
			// 未注册头像布局
			user_img_loginregistion=(RelativeLayout)v.findViewById(R.id.user_img_loginregistion);
			me_my_loginId=(TextView)v.findViewById(R.id.me_my_loginId);
			user_img_picture_nologin = (ImageView) v.findViewById(R.id.user_img_picture_nologin);

			// 资料设置,登陆后头像布局
			user_img_layout = (RelativeLayout) v
					.findViewById(R.id.user_img_layout);
			user_img_bg = (ImageView) v.findViewById(R.id.user_img_bg);
			user_img_picture_bg = (ImageView) v.findViewById(R.id.user_img_picture_bg);// 个人头像背景
			// 设置头像的背景为半透明
			user_img_picture_bg.getBackground().setAlpha(200);
			slide_menu_top_head_img = (ImageView) v.findViewById(R.id.user_img_picture);// 我的资料头像
			user_img_name = (TextView) v.findViewById(R.id.user_img_name);// 我的资料昵称

			user_balance = (RelativeLayout) v.findViewById(R.id.user_balance);
			// Its background is cast to GradientDrawable below, so the layout must give this view
			// a shape drawable; a 1 px white stroke and a translucent fill are then set on that
			// drawable.
			user_balance_text = (TextView) v.findViewById(R.id.user_balance_text);
			
		    // 设置textview边框属性
	          // 读取你自定义的shape文件
	          GradientDrawable myGrad = (GradientDrawable) user_balance_text.getBackground();
	          // 为文字边框设置宽度，边框颜色
	          myGrad.setStroke(1, getResources().getColor(R.color.white));
	          // 为文字边框设置背景颜色,尽量透明
	          myGrad.setColor(getResources().getColor(R.color.black_transparent2));

			
			// 侧滑菜单信息
			sliding_my_course_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_course_layout);
			sliding_my_questions_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_questions_layout);
			sliding_my_class_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_class_layout);
			sliding_my_posters_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_posters_layout);
			sliding_my_gambit_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_gambit_layout);
			sliding_my_order_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_order_layout);
			sliding_my_exam_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_exam_layout);
			sliding_my_practice_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_practice_layout);
			sliding_my_collection_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_collection_layout);
			sliding_my_notification_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_notification_layout);
			sliding_my_feedback_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_feedback_layout);
			sliding_my_about_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_about_layout);
			sliding_my_down_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_down_layout);
			sliding_my_set_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_set_layout);
			// 二维码下载布局
			sliding_twocode_layout = (RelativeLayout) v.findViewById(R.id.sliding_twocode_layout);
			// 下载到本地的二维码
			sliding_twocode_img = (ImageView) v.findViewById(R.id.sliding_twocode_img);
			// 显示当前版本号
			sliding_twocode_downloadTextView = (TextView) v.findViewById(R.id.sliding_twocode_downloadTextView);
			// Shows the app version string from PublicUtils beneath the code image area.
			sliding_twocode_downloadTextView.setText("当前版本号：" + PublicUtils.getVersion(getActivity()));
			
			
			// 判断用户是否自己设置背景图
			imgBgFile = new File(FILE_SAVEPATH, "yunketang_bg.jpg");
			// The custom background loads only when the preference flag is set and the file is
			// present; the flag is set in onActivityResult after a crop, so deleting the file
			// alone falls back to the layout's default image.
			if (pu.getIsUserBg()&&imgBgFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
				user_img_bg.setImageBitmap(bitmap);
			}
		}
	
		/**
		 * 给所有的文件布局添加监听
		 */
		private void initListener() {
			// 注册或登陆监听
			me_my_loginId.setOnClickListener(new View.OnClickListener() {
				
				// Login is started with request code 3 and a "from" tag telling the login screen
				// which caller opened it; on return onActivityResult refreshes by result code.
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "mainActivity");
					startActivityForResult(intent, 3);
				}
			});
			// The placeholder avatar shown while signed out opens login the same way as the login
			// text.
			user_img_picture_nologin.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "mainActivity");
					startActivityForResult(intent, 3);
				}
			});
			
			// 设置头像监听
			slide_menu_top_head_img.setOnClickListener(new View.OnClickListener() {
				
				// An empty login string from PublicUtils counts as signed out, so the avatar opens
				// login; otherwise it opens the profile screen, both with request code 3.
				public void onClick(View v) {
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "mainActivity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), User_Info_Activity.class);
						startActivityForResult(intent, 3);
					}
				}
			});
			
			// 设置我的余额监听
			user_balance.setOnClickListener(new View.OnClickListener() {
				
				// The balance entry has no login check of its own; setUserInfo keeps it INVISIBLE
				// while signed out.
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(getActivity(), My_Balance_Activity.class);
					intent.putExtra("from", "PersonCentre");
					startActivityForResult(intent, 3);

				}
			});

			// 设置消息中心
			leftImage.setOnClickListener(new View.OnClickListener() {
				
				// The message icon is hidden while signed out, so this path is only reachable
				// after login.
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), My_MessageInfo_Activity.class);
					startActivityForResult(intent, 3);
				}
			});

			// 设置个人主题监听
			user_img_bg.setOnClickListener(new View.OnClickListener() {
				
				// Tapping the header background offers to replace it with a cropped gallery
				// picture.
				public void onClick(View v) {
					showDialog();
				}
			});

			sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {
				
				// Records a statistics event before the login check, so signed-out taps are
				// counted as well.
				public void onClick(View v) {
					//[统计游客]我的课程 关键点
					StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的课程", 1);
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "my_course_activity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), My_Course_Activity.class);
						startActivityForResult(intent, 3);
					}
				}
			});

			sliding_my_questions_layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//[统计游客]我的问答 关键点
					StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的问答", 1);
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "my_question_activity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), My_Question_Activity.class);
						startActivityForResult(intent, 3);
					}
				}
			});

			sliding_my_class_layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//[统计游客]我的班级 关键点
					StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的班级", 1);
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "myclassAcitvity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), My_Class_Activity.class);
						startActivityForResult(intent, 3);
					}
				}
			});

			// 我的帖子
			sliding_my_posters_layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "mypostersactivity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), My_Posters_Activity.class);
						startActivityForResult(intent, 3);
					}
				}
			});

			// 我的话题
			sliding_my_gambit_layout.setOnClickListener(new View.OnClickListener() {

				// Signed-out users go to login with request code 3, while signed-in users start
				// the topic screen without a request code, so its return never reaches
				// onActivityResult.
				public void onClick(View v) {
				        Intent intent;
				        if (TextUtils.isEmpty(pu.getIsLogin())) {
				        	intent = new Intent(getActivity(), LoginActivity.class);
				        	intent.putExtra("from", "mysendgambitactivity");
				        	startActivityForResult(intent, 3);
				        } else {
				            intent = new Intent(getActivity(), My_SendGambit_Activity.class);
				            // Empty user id and name are passed together with the "MainFragment"
				            // tag.
				            intent.putExtra("userId", "");
				            intent.putExtra("userName", "");
				            intent.putExtra("from", "MainFragment");
				            startActivity(intent);
				        }
				}
			});

			// 我的订单
			sliding_my_order_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
					    intent = new Intent(getActivity(), LoginActivity.class);
					    intent.putExtra("from", "myorderactivity");
					    startActivityForResult(intent, 3);
					} else {
					    intent = new Intent(getActivity(), My_Order_Activity.class);
					    startActivity(intent);
					}
				}
			});

			// 我的考试
			sliding_my_exam_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    Intent intent;
				    if (TextUtils.isEmpty(pu.getIsLogin())) {
				        intent = new Intent(getActivity(), LoginActivity.class);
				        intent.putExtra("from", "myExamActivity");
				        startActivityForResult(intent, 3);
				    } else {
				    	intent = new Intent(getActivity(), My_Exam_Activity.class);
				    	startActivity(intent);
				    }
				}
			});

			// 我的作业
			sliding_my_practice_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    Intent intent;
				    if (TextUtils.isEmpty(pu.getIsLogin())) {
				    	intent = new Intent(getActivity(), LoginActivity.class);
				    	intent.putExtra("from", "myHomeWorkActivity");
				    	startActivityForResult(intent, 3);
				    } else {
				    	intent = new Intent(getActivity(), My_HomeWork_Activity.class);
				    	startActivity(intent);
				    }
				}
			});

			// 我的收藏
			sliding_my_collection_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    Intent intent;
				    if (TextUtils.isEmpty(pu.getIsLogin())) {
				    	intent = new Intent(getActivity(), LoginActivity.class);
				    	intent.putExtra("from", "mysendcollectionactivity");
				    	startActivityForResult(intent, 3);
				    } else {
				    	intent = new Intent(getActivity(), My_Collection_Activity.class);
				    	startActivity(intent);
				    }
				}
			});

			// 我发出的通知
			sliding_my_notification_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    Intent intent;
				    if (TextUtils.isEmpty(pu.getIsLogin())) {
				    	intent = new Intent(getActivity(), LoginActivity.class);
				    	intent.putExtra("from", "alreadysendnotificationactivity");
				    	startActivityForResult(intent, 3);
				    } else {
				    	intent = new Intent(getActivity(), AlreadySendNotificationActivity.class);
				    	startActivity(intent);
				    }
				}
			});

			// 意见反馈
			sliding_my_feedback_layout.setOnClickListener(new View.OnClickListener() {

				// Feedback and the about page open without any login check.
				public void onClick(View v) {
				    Intent intent;
				    intent = new Intent(getActivity(), SuggestActivity.class);
				    startActivity(intent);
				}
			});

			// 关于我们
			sliding_my_about_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				    Intent intent;
				    intent = new Intent(getActivity(), AboutusActivity.class);
				    startActivity(intent);
				}
			});

			// 我的下载
			sliding_my_down_layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					//[统计游客]下载中心 关键点
					StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "下载中心", 1);
					Intent intent;
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("from", "downloadManagerActvity");
						startActivityForResult(intent, 3);
					} else {
						intent = new Intent(getActivity(), Download_Centre_Activity.class);
						startActivity(intent);
					}
				}
			});

			// 设置监听
			sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {
				
				// Settings opens regardless of login state and returns through request code 3.
				public void onClick(View v) {
					//[统计游客]设置 关键点
					StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "设置", 1);
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					startActivityForResult(intent, 3);
				}
			});

		}


		// 懒加载数据
		@Override
		protected void lazyLoad() {
			// Only flags that the page has been shown; setUserInfo needs this flag before it
			// evaluates isFirst.
			isVisible=true;
		}

		

		/**
		 * 下载二维码,请求网络
		 * 
		 */
		private void downImage() {
			// A new BitmapUtils with its own cache settings is built on every call.
			bitmapUtils = new BitmapUtils(getActivity());
			// 开启内存缓存,默认true
			bitmapUtils.configMemoryCacheEnabled(true);
			// 设置硬盘缓存过期时间
			bitmapUtils.configDefaultCacheExpiry(1015808L);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

			// The callback below replaces the default display, so the method both shows the image
			// and saves it.
			bitmapUtils.display(sliding_twocode_img,
					"http://qrcode.example/Home/Mobile/downloadQrcodeAction/code/edusoho",
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							// The container is made visible on success before the bitmap is set,
							// and onLoadFailed hides it.
							sliding_twocode_layout.setVisibility(View.VISIBLE);
							// 下载完成将其显示出来
							try {
								sliding_twocode_img.setImageBitmap(bitmap);

								// 保存二维码到本地
								if (!imgCodeFile.exists()) {

									imgCodeFile.mkdirs();

								}
								BufferedOutputStream out = new BufferedOutputStream(
										new FileOutputStream(new File(
												CODE_SAVEPATH,
												"yunketang_code.jpg")));
								// Bitmap.compress ignores the quality argument for PNG, so 90 has
								// no effect on this lossless output.
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.flush();
								out.close();
							} catch (Exception e) {
								// Any write error is only printed; the image has already been
								// shown, so the UI is unaffected.
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							sliding_twocode_layout.setVisibility(View.GONE);
						}

					});
		}

		
		
		/**
		 * 获取主activity的Handler
		 */
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast requires the host to be MainBottomTabPagerActivity; any other host throws
			// ClassCastException here.
			MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
			handler=mActivity.getHandler();
		}

		/**
		 * 设置登录界面图片
		 */
		private void setUserInfo(boolean flagNoti) {
			// Signed out: the registration panel replaces the profile panel, the badge icons are
			// hidden, and the balance is INVISIBLE so it keeps its layout space.
			if (TextUtils.isEmpty(pu.getIsLogin())) {
				// The avatar URI is loaded even when signed out; the options fall back to the
				// default avatar for an empty URI, on loading and on failure.
				imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,options);
				user_img_loginregistion.setVisibility(View.VISIBLE);
				user_img_layout.setVisibility(View.GONE);
				leftImage.setVisibility(View.GONE);
				leftImagenoti.setVisibility(View.GONE);
				user_balance.setVisibility(View.INVISIBLE);
			} else {
				leftImage.setVisibility(View.VISIBLE);
				leftImagenoti.setVisibility(View.VISIBLE);
				imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,options);
				user_img_loginregistion.setVisibility(View.GONE);
				user_img_layout.setVisibility(View.VISIBLE);
				// fullScroll treats every direction other than FOCUS_DOWN as up, so passing 0
				// scrolls to the top.
				me_scroll_img.fullScroll(0);// 设置scrollview滑到最顶端
				// 判断是否是第一次点击
				if(isVisible) {
					// While isFirst reads true, the host gets message 4 and the balance stays
					// hidden; this class never writes isFirst, so the key must change elsewhere
					// for the balance to appear here. If the page has not been shown yet,
					// visibility is left untouched.
					if(sp.getBoolean("isFirst", true)) {
						handler.sendEmptyMessage(4);
						user_balance.setVisibility(View.INVISIBLE);
					}else {
						user_balance.setVisibility(View.VISIBLE);
					}
				}
				
				user_img_name.setText(pu.getUname());
				// An empty balance, the text "null" or exactly "0" shows as 0.00; any other string
				// is shown as stored, so "12.5" appears as "余额 ¥ 12.5" and "0.0" as "余额 ¥ 0.0".
				if(TextUtils.isEmpty(pu.getBalance())||pu.getBalance().equals("null")||pu.getBalance().equals("0")) {
					user_balance_text.setText("余额 ¥ 0.00");
				}else {
					user_balance_text.setText("余额 ¥ "+pu.getBalance());
				}
				// 判断是否有新消息
				judgeMessageNum(flagNoti);
			}
		}
		
		
		// 判断是否有新消息
		private void judgeMessageNum(boolean flagNoti) {
			// Callers that pass false leave the badge as it is; every call in this class passes
			// true.
			if(flagNoti) {
				// The badge is hidden only when the notice count is the string "0" and there is no
				// mail; for example a count of "3", or mail with "0", keeps it visible.
				if (pu.getNoticeNum().equals("0") && pu.getMailNum() == false) {
					leftImagenoti.setVisibility(View.GONE);
				} else {
					leftImagenoti.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * 设置个人主题，选择图片
		 */
		private void showDialog() {
			// The storage check runs before the choice is examined, so picking cancel without
			// mounted storage also shows the toast; a list dialog closes on any pick either way.
			new AlertDialog.Builder(getActivity()).setTitle("设置个人主题背景").setItems(items, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int item) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						File savedir = new File(FILE_SAVEPATH);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
					} else {
						PublicUtils.showToast(getActivity()
								.getApplicationContext(), "无法保存上传的头像，请检查SD卡是否存在", Toast.LENGTH_SHORT);
						return;
					}

					// 从相册获取
					if (item == 0) {
						startActionPickCrop();// 调用相册
					}
					// 取消
					if (item == 1) {
						dialog.dismiss();
					}
				}
			}).create().show();

		}

		/**
		 * 调用相册
		 */
		private void startActionPickCrop() {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				// The chosen image comes back under request code 1, which onActivityResult
				// forwards to startPhotoCrop.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "没有检测到SdCard卡", Toast.LENGTH_LONG)
						.show();
			}

		}

		/**
		 * Sends the picked image to a crop activity that writes the result straight into
		 * imgBgFile; return-data false keeps the bitmap out of the result intent, and request code
		 * 3 brings control back to onActivityResult.
		 */
		public void startPhotoCrop(Uri uri) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// 设置文件保存路径
				File dir = new File(FILE_SAVEPATH);
				if (!dir.exists()) {
					dir.mkdirs();// 创建文件夹
				}
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");

				// 照片名
				imgBgFile = new File(dir, "yunketang_bg.jpg");

				intent.putExtra("crop", "true");

				// 缩放
				intent.putExtra("scale", true);
				// 保存路径
				intent.putExtra("output", Uri.fromFile(imgBgFile));

				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());

				intent.putExtra("noFaceDetection", true);// 取消人脸识别
				startActivityForResult(intent, 3);
			} else {
				Toast.makeText(getActivity(), "没有检测到SdCard卡", Toast.LENGTH_LONG)
						.show();
			}

		}
		/**
	     * 处理从相册，相机，拍照裁剪后的回调事件
	     */
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // A null intent means the pick was cancelled, so no crop starts.
	        if (requestCode == 1 && data != null) {
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
	        }

	        // Request code 3 is shared with most screens, so returning from any of them reloads
	        // the background whenever the file exists and marks it as user-chosen.
	        if (requestCode == 3 && imgBgFile.exists()) {
	            // 刷新图片
	            Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
	            user_img_bg.setImageBitmap(bitmap);
	            pu.setIsUserBg(true);
	        }

	        // Result codes under request 3: 1 refreshes user info, 2 also rewrites the balance
	        // with the same rules as setUserInfo and sends message 0 to the host, 3 only rechecks
	        // the badge.
	        if (requestCode == 3 && resultCode == 1) {
	             setUserInfo(true);
	        } else if (requestCode == 3 && resultCode == 2) {
	        	setUserInfo(true);
	            if (TextUtils.isEmpty(pu.getBalance()) || pu.getBalance().equals("null") || pu.getBalance().equals("0")) {
	            	user_balance_text.setText("余额 ¥ 0.00");
	            } else {
	            	user_balance_text.setText("余额 ¥ " + pu.getBalance());
	            }
	         // 发一条消息通知主activity
                handler.sendEmptyMessage(0);
	        } else if (requestCode == 3 && resultCode == 3) {
	        	judgeMessageNum(true);
	        }
	    }
		
		// 注销余额广播接收者
		public void onDestroy() {
			super.onDestroy();
			// The receiver is created only in initView, so a fragment destroyed before its view
			// was built has nothing to unregister.
			if(myBalance_BroadcastReciver!=null){
				getActivity().unregisterReceiver(myBalance_BroadcastReciver);
			}
		}
		
		// 百度统计
		public void onResume() {
			// The statistics page-tracking calls bracket the fragment's visible time; each resume
			// is paired with a pause.
			StatService.onResume(this);
			super.onResume();
		}
		public void onPause() {
			StatService.onPause(this);
			super.onPause();
		}
		
		/**
		 * 余额广播
		 *
		 */
		private class MyBalance_BroadcastReciver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				// 更新余额显示
				if (intent.getAction().equals("android.intent.action.PEOPLEARN_MY_BALANCE")) {
					// 获得intent发送的数据
					String balanceString = intent.getStringExtra("myBalance");
					// An empty extra shows 0.00 without touching the stored balance; a non-empty
					// value is shown and saved, so a later setUserInfo displays it too.
					if(TextUtils.isEmpty(balanceString)){
						user_balance_text.setText("余额 ¥ 0.00");
					}else{
						user_balance_text.setText("余额 ¥ "+balanceString);
						pu.setBalance(balanceString);
					}
				}
			}
		}

		
		// 刷新用户信息
		public void onMainUpadtection() {
			// Lets the host refresh the page, for example after a login finishes elsewhere.
			setUserInfo(true);
		}

		// 设置是否显示余额
		public void onMainUpPerson(boolean isShow) {
			// INVISIBLE rather than GONE keeps the balance's space, so the header layout does not
			// shift when it is toggled.
			if(isShow) {
				user_balance.setVisibility(View.VISIBLE);
			}else {
				user_balance.setVisibility(View.INVISIBLE);
			}
		}
}
