/*
 * Backs the member grid on a group settings screen, where each cell shows a member's rounded
 * avatar, a shortened name, an owner tag and a delete badge, followed by optional action cells.
 * getCount, getView and onClick each work out the layout from the same inputs: whether the
 * signed-in user manages the group (per the native IsGroupManager call) and the cached group mode.
 * A manager gets members plus an add cell and a delete-mode toggle, mode 1 gets members plus an
 * add cell, and any other mode shows members only, all capped at 12 cells. The flag field is
 * shared state: the toggle cell flips it, and while it is set, tapping a member or its badge asks
 * for confirmation and then removes that member both natively and from the local list.
 */
package com.ixvivik.qihua.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.GroupSetting;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

public class ChatGroupSettingAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Members behind the member cells, in display order. Replaced whole by setData and shrunk by
	 * one after a confirmed deletion.
	 */
	private ArrayList<UserInfor> list = new ArrayList<UserInfor>();
	private GroupSetting groupSetting;
	/**
	 * Group whose members are shown. When null, native group queries are skipped and the grid is
	 * members plus one add cell, with no cap.
	 */
	private ChatGroup accont;
	/**
	 * Signed-in user's ID, compared with each member's UserID so the user never gets a delete
	 * badge on their own cell.
	 */
	private int UserAccont;
	/**
	 * When true, new cells show their name label and members who manage the group get the owner
	 * tag.
	 */
	private boolean isGroupSet;
	/**
	 * Delete mode. While true, every member cell except the signed-in user's shows its delete
	 * badge.
	 */
	private boolean flag = false;
	protected DisplayImageOptions holdOptions;// 头像
	/**
	 * Group mode, read once in the constructor and then reused. Value 1 gives non-managers an add
	 * cell. It stays 0 when there is no group.
	 */
	private int modeId = 0;
	private int forbid = 0;
	/**
	 * True when the next press on the delete toggle should enter delete mode. Each press flips it.
	 */
	private boolean isdelFlag = true;

	public ChatGroupSettingAdapter(GroupSetting groupSetting, boolean isGroupSet, ChatGroup groupAccount) {
		this.accont = groupAccount;
		this.isGroupSet = isGroupSet;
		this.groupSetting = groupSetting;
		// 获取userid
		UserAccont = QIhuaAPP.getUserID();

		// Avatar options: the default icon is used while loading, for an empty URI and on failure.
		// Corners are rounded with radius 10 and images are cached in memory and on disk. RGB_565
		// uses two bytes per pixel instead of four.
		holdOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 获取群组类型
		if (groupAccount != null) {
			// Both values are fetched only here, so a mode change on the native side is not seen
			// by getCount or onClick until a new adapter is built.
			modeId = groupSetting.mQihuaJni.GroupMode(groupAccount.GroupID);
			forbid = groupSetting.mQihuaJni.GroupForbidExit(groupAccount.GroupID);
		}
	}

	/**
	 * Redraws at once so the delete badges appear or disappear on every visible cell.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored and the current members stay. The caller's list object itself is
	 * kept, so its later changes show up on the next redraw.
	 */
	public void setData(ArrayList<UserInfor> data) {
		if (data != null) {
			list = data;
			notifyDataSetChanged();

		}
	}

	@Override
	public int getCount() {
		// Example: a manager with 5 members gets 7 cells, the add cell at 5 and the toggle at 6.
		// With 11 members the count is capped at 12, so only 10 members show. A mode-1 non-manager
		// with 3 members gets 4 cells. Another non-manager gets min(size, 12). With no group the
		// count is size + 1.
		int count;
		if (accont != null) {
			count = list.size();
			if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
				if (count > 10) {
					count = 12;
				} else {
					count += 2;
				}

			} else {
				if (modeId == 1) {
					if (count > 11) {
						count = 12;
					} else {
						count += 1;
					}

				} else {
					if (count > 12) {
						count = 12;
					}
				}

			}

		} else {
			count = list.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Only member positions map to a list entry. Action cells past the members have no item.
		return list.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// Uses the position as the id, so ids are not stable across deletions.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell inflates head_item and caches its children in a holder. A recycled cell takes
		// its holder back from the tag. The name label is made visible only at creation, when
		// isGroupSet is true.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(groupSetting).inflate(R.layout.head_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.head_item_name);
			if (isGroupSet) {
				holder.name.setVisibility(View.VISIBLE);
			}
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.qunzhuTag = (ImageView) convertView.findViewById(R.id.qunzhuTag);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);

		// The adapter itself handles icon taps. Storing the position on the icon lets onClick tell
		// which member or action cell was tapped.
		holder.imgIcon.setClickable(true);
		holder.imgIcon.setOnClickListener(this);

		// The delete badge is looked up again on every bind rather than cached only on creation.
		holder.delete = (ImageView) convertView.findViewById(R.id.delete);
		holder.delete.setOnClickListener(this);

		holder.imgIcon.setTag(position);

		if (accont != null) {
			if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
				;
			}
		}

		// Picks the binder that matches getCount's branches: manager gives members, add and
		// toggle; mode 1 or no group gives members and add; anything else gives members only. Both
		// methods must change together, or positions will map to the wrong cells.
		if (accont != null) {
			if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
				groupConverView(position, holder);
			} else {
				if (modeId == 1) {
					groupMode1ConverView(position, holder);
				} else {
					groupModeConverView(position, holder);
				}
			}
		} else {
			groupMode1ConverView(position, holder);
		}
		return convertView;
	}

	/**
	 * Binds the members-only layout. Because getCount never exceeds the list size here, every
	 * position is a member.
	 */
	private void groupModeConverView(int position, ViewHolder holder) {
		holder.imgIcon.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);
		UserInfor item = list.get(position);
		if (item != null) {
			// Only the shown text is shortened, e.g. "ABCDEF" shows as "ABC..."; item.Name stays whole
			// for the profile and the delete dialog.
			String name = item.Name;
			if (name.length() > 4) {
				name = name.substring(0, 3) + "...";
			}
			holder.name.setText(name);

			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, QIhuaAPP.getSeverUrl(item.user_icon) + item.user_icon, R.drawable.moren_icon);
		} else {
			holder.imgIcon.setImageResource(R.drawable.moren_icon);
		}

		// The badge carries the position so onClick can delete the right entry.
		holder.delete.setTag(position);
		if (flag) {
			holder.delete.setVisibility(View.VISIBLE);
			if (list.get(position).UserID == UserAccont) {
				holder.delete.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.delete.setVisibility(View.INVISIBLE);

		}

		// The owner tag depends on whether the member's own Account manages the group, not on the
		// signed-in user.
		if (isGroupSet) {
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, item.Account) == 1) // 群主留白标记
				{
					holder.qunzhuTag.setVisibility(View.VISIBLE);
				} else {
					holder.qunzhuTag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.qunzhuTag.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.qunzhuTag.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds members before the last two positions and the add cell at the second-last one. It
	 * leaves the last position untouched.
	 */
	private void userConverView(int position, ViewHolder holder) {
		if (position < getCount() - 2) {
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			UserInfor item = list.get(position);
			if (item != null) {
				String name = item.Name;
				if (name.length() > 4) {
					name = name.substring(0, 3) + "...";
				}
				holder.name.setText(name);
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, QIhuaAPP.getSeverUrl(item.user_icon) + item.user_icon, R.drawable.moren_icon);
			} else {
				holder.imgIcon.setImageResource(R.drawable.moren_icon);
			}

			holder.delete.setTag(position);
			if (flag) {
				holder.delete.setVisibility(View.VISIBLE);
				if (list.get(position).UserID == UserAccont) {
					holder.delete.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.delete.setVisibility(View.INVISIBLE);

			}

			if (isGroupSet) {
				if (accont != null) {
					if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, item.Account) == 1) // 群主留白标记
					{
						holder.qunzhuTag.setVisibility(View.VISIBLE);
					} else {
						holder.qunzhuTag.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.qunzhuTag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.qunzhuTag.setVisibility(View.INVISIBLE);
			}
		} else if (position == getCount() - 2) {
			holder.qunzhuTag.setVisibility(View.INVISIBLE);
			holder.name.setText("添加");
			holder.delete.setVisibility(View.INVISIBLE);
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, null, R.drawable.add_jiahao);
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
					holder.imgIcon.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
				} else {
					if (accont != null) {
						if (groupSetting.mQihuaJni.GroupMode(accont.GroupID) == 1) {
							holder.imgIcon.setVisibility(View.VISIBLE);
							holder.name.setVisibility(View.VISIBLE);
						} else {
							holder.imgIcon.setVisibility(View.INVISIBLE);
							holder.name.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Example: no group with 2 members gives 3 cells. Positions 0 and 1 are members and position 2
	 * is the add cell.
	 */
	private void groupMode1ConverView(int position, ViewHolder holder) {
		if (position < getCount() - 1) {
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			UserInfor item = list.get(position);
			if (item != null) {
				String name = item.Name;
				if (name.length() > 4) {
					name = name.substring(0, 3) + "...";
				}
				holder.name.setText(name);
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, QIhuaAPP.getSeverUrl(item.user_icon) + item.user_icon, R.drawable.moren_icon);
			} else {
				holder.imgIcon.setImageResource(R.drawable.moren_icon);
			}

			holder.delete.setTag(position);
			if (flag) {
				holder.delete.setVisibility(View.VISIBLE);
				if (list.get(position).UserID == UserAccont) {
					holder.delete.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.delete.setVisibility(View.INVISIBLE);

			}

			if (isGroupSet) {
				if (accont != null) {
					if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, item.Account) == 1) // 群主留白标记
					{
						holder.qunzhuTag.setVisibility(View.VISIBLE);
					} else {
						holder.qunzhuTag.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.qunzhuTag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.qunzhuTag.setVisibility(View.INVISIBLE);
			}
		} else if (position == getCount() - 1) {
			holder.qunzhuTag.setVisibility(View.INVISIBLE);
			holder.name.setText("添加");
			holder.delete.setVisibility(View.INVISIBLE);
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, null, R.drawable.add_jiahao);
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
					holder.imgIcon.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
				} else {
					if (accont != null) {
						if (groupSetting.mQihuaJni.GroupMode(accont.GroupID) == 1) {
							holder.imgIcon.setVisibility(View.VISIBLE);
							holder.name.setVisibility(View.VISIBLE);
						} else {
							holder.imgIcon.setVisibility(View.INVISIBLE);
							holder.name.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Binds the manager layout: members up to count - 2, the add cell at count - 2 and the delete
	 * toggle at count - 1.
	 */
	private void groupConverView(int position, ViewHolder holder) {
		if (position < getCount() - 2) {
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			UserInfor item = list.get(position);
			if (item != null) {
				String name = item.Name;
				if (name.length() > 4) {
					name = name.substring(0, 3) + "...";
				}
				holder.name.setText(name);
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, QIhuaAPP.getSeverUrl(item.user_icon) + item.user_icon, R.drawable.moren_icon);
			} else {
				holder.imgIcon.setImageResource(R.drawable.moren_icon);
			}

			holder.delete.setTag(position);
			if (flag) {
				holder.delete.setVisibility(View.VISIBLE);
				if (list.get(position).UserID == UserAccont) {
					holder.delete.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.delete.setVisibility(View.INVISIBLE);

			}

			if (isGroupSet) {
				if (accont != null) {
					if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, item.Account) == 1) // 群主留白标记
					{
						holder.qunzhuTag.setVisibility(View.VISIBLE);
					} else {
						holder.qunzhuTag.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.qunzhuTag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.qunzhuTag.setVisibility(View.INVISIBLE);
			}

		} else if (position == getCount() - 2) {
			holder.qunzhuTag.setVisibility(View.INVISIBLE);
			holder.name.setText("添加");
			holder.delete.setVisibility(View.INVISIBLE);
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, null, R.drawable.add_jiahao);
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
					holder.imgIcon.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
				} else {
					if (accont != null) {
						if (groupSetting.mQihuaJni.GroupMode(accont.GroupID) == 1) {
							holder.imgIcon.setVisibility(View.VISIBLE);
							holder.name.setVisibility(View.VISIBLE);
						} else {
							holder.imgIcon.setVisibility(View.INVISIBLE);
							holder.name.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} else if (position == getCount() - 1) {
			holder.qunzhuTag.setVisibility(View.INVISIBLE);
			holder.delete.setVisibility(View.INVISIBLE);
			holder.name.setText("删除");
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager(accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) {
					holder.imgIcon.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
				} else {
					holder.imgIcon.setVisibility(View.INVISIBLE);
					holder.name.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.imgIcon.setVisibility(View.INVISIBLE);
				holder.name.setVisibility(View.INVISIBLE);
			}

			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon, null, R.drawable.del_jianhao);
		}
	}

	/**
	 * Builds an http URL from the native file server lookup. The cells instead build avatar URLs
	 * through QIhuaAPP.getSeverUrl.
	 */
	public String getSeverUrl(String url) {
		return "http://" + groupSetting.mQihuaJni.GetFileServer("" + url);
	}

	@Override
	public void onClick(View v) {
		// Icon taps are decoded from the position tag using the same branches as getCount, so each
		// position means the same cell in both.
		switch (v.getId()) {
		case R.id.imgIcon:
			Integer person = (Integer) v.getTag();
			if (accont != null) {
				if (groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount, groupSetting.mQihuaJni.GetUserAccount()) == 1) { // 全部可添加删除
					if (person < getCount() - 2) {
						if (v.getTag() != null) {

							UserInfor userInfor = list.get(person);
							// In delete mode a manager's tap on a member asks to delete it, except
							// at position 0, which always opens the profile. Outside delete mode
							// every member tap opens the profile.
							if (flag && person != 0) {
								deleteUser(person);
							} else {
								Intent intent = new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor);
								groupSetting.startActivity(intent);
							}
						}
					} else if (((Integer) v.getTag()) == getCount() - 2) {
						MLog.i("aaa", "添加方法");
						groupSetting.addUserInfo();
					} else if (((Integer) v.getTag()) == getCount() - 1) {
						MLog.i("aaa", "删除方法");
						if (isdelFlag) {
							setFlag(true);
							isdelFlag = false;
						} else {
							setFlag(false);
							isdelFlag = true;
						}
					}
				} else {
					if (modeId == 1) {
						if (person < getCount() - 1) {
							if (v.getTag() != null) {
								UserInfor userInfor = list.get(person);
								Intent intent = new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor);
								groupSetting.startActivity(intent);
							}
						} else if (((Integer) v.getTag()) == getCount() - 1) {
							MLog.i("aaa", "添加方法");
							groupSetting.addUserInfo();
						}
					} else {
						// In the members-only layout every icon opens that member's profile.
						if (v.getTag() != null) {
							UserInfor userInfor = list.get(person);
							Intent intent = new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor);
							groupSetting.startActivity(intent);
						}
					}
				}
			} else {
				if (person < getCount() - 1) {
					if (v.getTag() != null) {

						UserInfor userInfor = list.get(person);
						Intent intent = new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor);
						groupSetting.startActivity(intent);
					}
				} else if (((Integer) v.getTag()) == getCount() - 1) {
					MLog.i("aaa", "添加方法");
					groupSetting.addUserInfo();
				}
			}
			break;
		case R.id.delete:
			// A badge tap skips the icon logic and goes straight to confirmation for the tagged
			// position.
			deleteUser((Integer) v.getTag());
			break;
		default:
			break;
		}
	}

	private void deleteUser(final int position) {
		// Without a network, shows a connection-failed toast and returns, so no dialog or native
		// call happens.
		if (Utility.isNetworkAvailable(groupSetting) == 0) {
			ConUtil.showToast(groupSetting, "连接服务器失败，请检查网络");
			return;
		}

		showDeleteUserDialog(position);
	}

	private void showDeleteUserDialog(final int position) {
		// The confirmation names the member at the captured position. Cancelling changes nothing.
		new UIAlertView().show("提示", "确定要删除" + list.get(position).Name + "吗?", "取消", "确定", new UIAlertView.AlertCallBack() {

			@Override
			public void onCallBack(boolean flag) {
				if (flag) {
					// The native removal runs before the local remove, so list.get(position) still
					// refers to the confirmed member.
					groupSetting.mQihuaJni.GroupDelUser(accont.GroupAccount, list.get(position).Account);
					// Removing shifts the later members down by one. The redraw then gives each
					// cell a fresh position tag.
					list.remove(position);
					notifyDataSetChanged();
					// Keeps delete mode on so more members can be removed. isdelFlag is left as it
					// was.
					setFlag(true);
				}
			}
		}, groupSetting);
	}

	/**
	 * Caches a cell's child views so a recycled cell skips the findViewById lookups, apart from
	 * the delete badge.
	 */
	private class ViewHolder {
		ImageView imgIcon;
		TextView name;
		ImageView delete;
		ImageView qunzhuTag;
	}

}
