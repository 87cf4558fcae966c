/*
 * Shows search results as list rows, each holding a key, a flag index, left and right texts, a
 * type and a selected mark. AddList appends rows to the item list inherited from CList, and
 * MAdapter draws them. MAdapter greys type 0 rows and shows a tinted button on the selected row,
 * labelled with MSG_INVITE2 for type 1 or MSG_WATCH for type 2. onItemClick moves the selected
 * mark. When the row already selected is tapped again, it forwards the tap to the listener stored
 * by SetListClickListener.
 */
package com.sylazo.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CSearchViewList extends CList
{
  public Intent m_parent = null;
  MAdapter m_mAdapter = null;
  LinearLayout m_backFrame =null;

//-----------------------------------------------------------------------------------------------
  public CSearchViewList(Context context)
  { super(context); init(context);  }

  public CSearchViewList(Context context, AttributeSet attrs)
  { super(context, attrs); init(context); }

  public void init(Context context)
  { m_mAdapter = new MAdapter(context, _arItem, this); }

//-----------------------------------------------------------------------------------------------
  public void AddList(int _nkey, int _flag, String _left, String _right, int _type)
  {
    // Both fields come from CList, and if either is null the row is dropped with a console
    // message.
    if (_arItem ==null || _adapter ==null) {
      System.out.println("CProbCategoryList::AddList - No Create Start");
      return;
    }
    _arItem.add(new ListItem(_nkey, _flag, _left, _right, _type));
    // The adapter is set after every add so the list is bound again and the new row is drawn;
    // adding n rows binds it n times.
    _list.setAdapter(m_mAdapter);
  }

  /**
   * 선택아이템 마크및 버튼 마크그리기위해 invalidate
   */
  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
  {
    // The first tap selects a row. A tap on a row with the same key and type as the selected one
    // is forwarded, unless the selected row is type 0. Rows are matched by nKey and type, so two
    // rows of one game count as the same row.
    ListItem itm = (ListItem) _adapter.getItem(arg2);

    // 선택이 된 아이템의 버튼복원
    if (_selItem != null)
      ((ListItem)_selItem).bSelect = false;

    // 선택이 된 아이템의 버튼상태 할성화
    if (_adapter != null) {

      // _selItem still holds the previous selection here, and its bSelect was just cleared. The
      // match test runs before it is replaced.
      ListItem selitm = (ListItem)_selItem;
      if (selitm != null) {
        // 두번연달아 선택되였을때 처리하기
        if (selitm.nKey == itm.nKey && selitm.type == itm.type) {
          if (_parentOnItemClickListener != null) {
            if(selitm.type != 0) { // user, game
              // The listener runs before _selItem changes, so a GetSelItem call inside it returns
              // the earlier row, which matches the tapped one.
              _parentOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
            }
          }
        }
      }

      itm.bSelect = true;
      _selItem = itm; // 선택된아이템 설정해준다.
      // invalidateViews redraws every visible row, so getView moves the highlight and button from
      // the old row to the new one.
      _list.invalidateViews();
    }
    // The base CList handling runs only after the selection has been updated.
    super.onItemClick(arg0, arg1, arg2, arg3);
  }

  public void SetListClickListener(AdapterView.OnItemClickListener _lis) {
    _parentOnItemClickListener = _lis;
  }

//-----------------------------------------------------------------------------------------------
  class  ListItem
  {
    int nKey = 0;
    /**
     * nFlag is the index that GetFlagResID turns into a flag drawable when the row is drawn.
     */
    int nFlag = 0;
    int type = -1; // 0:user(not invitable), 1:user, 2:game
    /**
     * onItemClick clears bSelect on the old selection before setting it on the new one, and
     * getView reads it to draw the highlight.
     */
    boolean bSelect = false;
    String leftTitle = "";
    String rightTitle = "";

    ListItem(int _nkey, int _flag, String _left, String _right, int _type)
    {
      nKey  = _nkey;
      nFlag = _flag;
      leftTitle  = _left;
      rightTitle = _right;
      type = _type;
    }

    public int GetKey() { return nKey; }// end of GetKey
  }

//-----------------------------------------------------------------
  public int GetSelectItemKey()
  {
    int key = 0;
    // The result is -1 when nothing is selected, and otherwise the selected row's key.
    if (_selItem ==null)
      key = -1;
    else {
      ListItem itm = (ListItem)_selItem;
      key = itm.GetKey();
    }
    return key;
  }

  public ListItem GetSelItem() {
    return (_selItem == null) ? null : (ListItem)_selItem;
  }

//====================================================================================================================
  public class MAdapter extends MultiAdapter
  {
    boolean bShowDelete = false;

    public MAdapter(Context context, ArrayList<Object> arItem, CList list) {  super(context, arItem, list); }

//-----------------------------------------------------------------
//  출력함수
//-----------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      int res = R.layout.csearchview_cell;
      // Row views are reused, so every property below is set on each call. Otherwise a row would
      // keep the colours, text or button of the row last drawn in that view.
      if (convertView == null)
        convertView = mInflater.inflate(res, parent, false);

      ListItem item = (ListItem)getItem(position);

      ImageView imageFlag = (ImageView)convertView.findViewById(R.id.csearchview_flag);
      int resID = GetFlagResID(item.nFlag);
      // getIdentifier returns 0 when no drawable matches. The background is then cleared.
      if (resID != 0)
        imageFlag.setBackgroundDrawable(convertView.getResources().getDrawable(resID)) ;
      else
        imageFlag.setBackgroundDrawable(null);

      TextView left = (TextView) convertView.findViewById(R.id.csearchview_lefttitle);
      left.setText(item.leftTitle);

      TextView right = (TextView) convertView.findViewById(R.id.csearchview_righttitle);
      right.setText(item.rightTitle);

      Button btn = (Button)convertView.findViewById(R.id.rbtn);
      LinearLayout back = (LinearLayout)convertView.findViewById(R.id.csearchview_backframe);

      // Black is set first and then replaced with grey for type 0 rows, which cannot be invited.
      left.setTextColor(Color.BLACK);
      right.setTextColor(Color.BLACK);
      if (item.type == 0) {
        left.setTextColor(0xffABABAB);
        right.setTextColor(0xffABABAB);
      }

      if (item.bSelect) {
        btn.setVisibility(View.VISIBLE);
        // The multiply colour 0xff8080FF scales red and green to about half and keeps blue, which
        // tints the button blue. The row background 0x808080FF is the same colour at about half
        // alpha.
        btn.getBackground().setColorFilter(new LightingColorFilter(0xff8080FF, 0));
        btn.setTextColor(Color.WHITE);
        back.setBackgroundColor(0x808080FF);

        if (item.type == 0) {
          // A type 0 row can still be selected, but it shows no button.
          btn.setVisibility(View.INVISIBLE);
        }
        else if (item.type == 1) {
          String s = CUtils.localString(R.string.MSG_INVITE2, "초대");
          btn.setText(s);
        }
        else if (item.type == 2) {
          String s = CUtils.localString(R.string.MSG_WATCH, "관전");
          btn.setText(s);
        }

        if (m_parentList != null)
          btn.setOnClickListener(m_parentList);
      }
      else {
        btn.setVisibility(View.INVISIBLE);
        back.setBackgroundColor(Color.WHITE);
      }

      // A focusable button inside a row would stop the ListView from getting row clicks, so focus
      // is turned off.
      btn.setFocusable(false);

      return super.getView(position, convertView, parent);
    }

    public int GetFlagResID(int num)
    {
      Resources res = getResources();
      // If CUtils.nationFlag(num) returned "3", the drawable looked up would be "nflag3" in the
      // root activity's package.
      String idName = "nflag" + CUtils.nationFlag(num);
      return res.getIdentifier(idName, "drawable", COroBaduk.__getRootActivity().getPackageName());
    }
  }
}
