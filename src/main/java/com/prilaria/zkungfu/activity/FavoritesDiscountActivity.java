/*
 * Shows the current user's prizes as a favorites list. The rows come from a local SQLite cache,
 * and the server refreshes that cache over XMPP. onCreate fills discountMapList from the database
 * and hands it to a WebPicAdapter. If the cache is empty, refreshData requests a page from the
 * server. Each reply reaches UserPrizeHandler, is saved to the database, and the list is rebuilt
 * from there, so the database stays the source of every row shown. A delete toggle sets a flag
 * that onListItemClick reads. In delete mode a tap opens a delete prompt; otherwise it opens the
 * detail screen, whose result can also remove a row.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeActivationTimeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.ZkungfuAwardDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;
import com.prilaria.zkungfu.xmpp.UserPrizeXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPrizeListPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

public class FavoritesDiscountActivity extends BaseFavoritesListActivity
{

    /**
     * Renders discountMapList and is created once in onCreate. finish() clears its cache.
     */
    WebPicAdapter adapter;

    /**
     * One map per prize, keyed by names such as upid, info, activation and endtime. Every reload
     * clears it and refills it through userPrizeDBHelper.loadAll, so it mirrors the stored rows.
     * The adapter keeps this same list object, so notifyDataSetChanged is enough after it changes.
     */
    ArrayList<WeakHashMap<String, Object>> discountMapList = new ArrayList<WeakHashMap<String, Object>>();

    CurrentUserDBHelper currentUserDBHelper;

    /**
     * Set only by deleteDataView. When true, a list tap opens deleteDialog instead of the detail
     * screen.
     */
    boolean deletefavorites;

    UserPrizeDBHelper userPrizeDBHelper;

    UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper;

    String userPrizeName;

    ZkungfuAwardDBHelper zkungfuDbhelper;

    /**
     * Current user id as a string. refreshData recomputes it before each request.
     */
    String uid;

    int deletecid;

    int selected;

    /**
     * One-element array whose single entry onCreate fills with the cancel-favorites text.
     */
    CharSequence[] items = new CharSequence[1];

    /**
     * Shown by the ListView whenever there are no rows. It starts with the refreshing label and
     * switches to pack_no_discount when a reload or reply leaves the list empty.
     */
    EmptyView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.my_userprize);
        items[0] = getString(R.string.cancel_favorites);

        // Exposes the delete button through a static field of DWConstantVariable, so code outside
        // this activity can reach it.
        DWConstantVariable.favroitesDelButton = deleteButton;

        // Must run before any database access below, including the uid lookup and loadAll.
        initdbhelper();
        // The key array and the view-id array pair up by index: info goes to R.id.info,
        // discountimg to R.id.discountimg, endtime to R.id.endtime, and activation to
        // R.id.fav_isprize.
        adapter = new WebPicAdapter(this, discountMapList, R.layout.favorites_pay_discount, new String[] {
            "info", "discountimg", "endtime", "activation"
        }, new int[] {
            R.id.info, R.id.discountimg, R.id.endtime, R.id.fav_isprize
        }, "merchantdiscountimg");
        setListAdapter(adapter);
        uid = Integer.toString(currentUserDBHelper.getCurrentUid());
        // Expired prizes are swept from the cache (and the server) before it is shown.
        refreshlist();
        // Fills the shared list with the rows cached for the current user name. The empty-cache
        // check below depends on this having run.
        userPrizeDBHelper.loadAll(discountMapList, currentUserDBHelper.getCurrentUserName());


        // Starts with the refreshing label because a server fetch may already be running when the
        // list is empty.
        emptyView = new EmptyView(FavoritesDiscountActivity.this,getString(R.string.pull_to_refresh_refreshing_label));
        getListView().setEmptyView(emptyView);

        addContentView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // An empty local cache triggers a server fetch. Otherwise the footer is set up for data
        // that is already local.
        if (discountMapList.size() == 0)
        {
            refreshData();
        }else
        {
            super.addFooterViewByLocalData();
        }
        adapter.notifyDataSetChanged();

        // Each click flips the static FavroitesDelButton flag and the button label, then applies
        // the new state through deleteDataView. Because the flag is static, its value is not reset
        // for a new activity instance.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (DWConstantVariable.FavroitesDelButton)
                {
                    deleteButton.setText(getString(R.string.merchant_pay_delete1));
                    DWConstantVariable.FavroitesDelButton = false;
                }
                else
                {
                    deleteButton.setText(getString(R.string.merchant_pay_delete2));
                    DWConstantVariable.FavroitesDelButton = true;
                }
                deleteDataView(DWConstantVariable.FavroitesDelButton);

            }

        });

        refresh();
    }

    private void initdbhelper()
    {
        currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
            DWConstants.SQLLite_VERSION);
        userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(), "userPrizeDBHelper", null,
            DWConstants.SQLLite_VERSION);
        userPrizeActivationTimeDBHelper = new UserPrizeActivationTimeDBHelper(getApplicationContext(),
            "userPrizeActivationTimeDBHelper", null, DWConstants.SQLLite_VERSION);
        zkungfuDbhelper = new ZkungfuAwardDBHelper(getApplicationContext(), "ZkungfuAwardDBHelper", null,
            DWConstants.SQLLite_VERSION);
    }

    @Override
    protected void onResume()
    {
        DWConstantVariable.isLoadfavorites = true;
        super.onResume();
        refresh();
    }

    /**
     * position is an index into discountMapList, not a list-view position; the caller has already
     * subtracted one. The dialog text is the prize's info value.
     */
    private void deleteDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder dialogMsg = new StringBuilder();
        dialogMsg.append(discountMapList.get(position).get("info"));
        builder.setTitle(getString(R.string.merchant));
        builder.setMessage(dialogMsg);
        builder.setPositiveButton(getString(R.string.delete).toString(), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Entries whose activation is null or "1" make no server call here. The local row
                // is deleted and the list is reloaded from the database.
                if (discountMapList.get(position).get("activation") == null
                    || "1".equals(discountMapList.get(position).get("activation")))
                {
                    userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName(),
                        discountMapList.get(position).get("upid").toString());
                    // Clears and reloads from the database instead of removing by index, so the
                    // list matches what is stored.
                    discountMapList.clear();
                    userPrizeDBHelper.loadAll(discountMapList, currentUserDBHelper.getCurrentUserName());
                    if (discountMapList.size() == 0)
                    {
                        emptyView.setText(getString(R.string.pack_no_discount));
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // For any other activation value, a DeleteUserPrize request is sent with upid
                    // parsed as an int. The local row is deleted only if handle() returns true,
                    // but the list is reloaded either way, so a failed request leaves the prize
                    // visible.
                    DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(discountMapList.get(
                        position).get("upid").toString()), "DeleteUserPrize", null);
                    if (merchantXMPPC.handle())
                    {
                        userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName(),
                            discountMapList.get(position).get("upid").toString());

                    }
                    discountMapList.clear();
                    userPrizeDBHelper.loadAll(discountMapList, currentUserDBHelper.getCurrentUserName());
                    if (discountMapList.size() == 0)
                    {
                        emptyView.setText(getString(R.string.pack_no_discount));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        });

        builder.setNegativeButton(getString(R.string.negative_button).toString(), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // List positions run one ahead of discountMapList, so tapping position 1 acts on index 0.
        if (deletefavorites)
        {
            // 点击商家,响应事件的删除方法
            deleteDialog(position - 1);
        }
        else
        {
            // Activation null, empty or "1" opens the detail screen with the discount fields from
            // setActivityInfo. Any other value opens it as an activated prize, with code, barcode
            // type, type "0" and the stored activation time. Every key read with toString here
            // must be present in the row.
            if (discountMapList.get(position - 1).get("activation") == null
                || "".equals(discountMapList.get(position - 1).get("activation"))
                || "1".equals(discountMapList.get(position - 1).get("activation")))
            {
                Intent intent = new Intent(this, NearbyDiscountDetailViewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setActivityInfo(intent, position - 1, discountMapList);
                // The request code is 0. onActivityResult acts on the result code, not the request
                // code.
                startActivityForResult(intent, 0);
            }
            else
            {
                Intent intent = new Intent(this, NearbyDiscountDetailViewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("upid", discountMapList.get(position - 1).get("upid").toString());
                intent.putExtra("endtime", discountMapList.get(position - 1).get("endtime").toString());
                intent.putExtra("discountimg", discountMapList.get(position - 1).get("discountimg").toString());
                intent.putExtra("productname", discountMapList.get(position - 1).get("info").toString());
                intent.putExtra("type", "0");
                intent.putExtra("effectiveday", discountMapList.get(position - 1).get("effectiveday").toString());
                intent.putExtra("pid", discountMapList.get(position - 1).get("pid").toString());
                intent.putExtra("uid", discountMapList.get(position - 1).get("uid").toString());
                intent.putExtra("code", discountMapList.get(position - 1).get("code").toString());
                intent.putExtra("barCodeType", discountMapList.get(position - 1).get("barCodeType").toString());
                // The activation time comes from a separate table, looked up by the current user
                // name and the prize's upid.
                intent.putExtra(
                    "activationtime",
                    userPrizeActivationTimeDBHelper.loadAll(currentUserDBHelper.getCurrentUserName(), discountMapList
                        .get(position - 1).get("upid").toString()));
                startActivityForResult(intent, 0);
            }

        }
    }

    private void setActivityInfo(final Intent intent, final int position,
        final ArrayList<WeakHashMap<String, Object>> discountList)
    {
        // These eight keys are copied unconditionally, so each must be non-null in the row. The
        // four keys after them are added only when present, which means the detail screen may find
        // those extras missing.
        intent.putExtra("endtime", discountList.get(position).get("endtime").toString());
        intent.putExtra("productname", discountList.get(position).get("info").toString());
        intent.putExtra("originalprice", discountList.get(position).get("originalprice").toString());
        intent.putExtra("discountprice", discountList.get(position).get("discountprice").toString());
        intent.putExtra("discountimg", discountList.get(position).get("discountimg").toString());
        intent.putExtra("ruleRequired", discountList.get(position).get("ruleRequired").toString());
        intent.putExtra("type", discountList.get(position).get("type").toString());
        intent.putExtra("mcdid", discountList.get(position).get("mcdid").toString());
        if (discountList.get(position).get("image") != null)
        {
            intent.putExtra("image", discountList.get(position).get("image").toString());
        }
        if (discountList.get(position).get("code") != null)
        {
            intent.putExtra("code", discountList.get(position).get("code").toString());
        }
        if (discountList.get(position).get("vname") != null)
        {
            intent.putExtra("vname", discountList.get(position).get("vname").toString());
        }
        if (discountList.get(position).get("location") != null)
        {
            intent.putExtra("location", discountList.get(position).get("location").toString());
        }
    }

    @Override
    protected void refreshData()
    {
        // pageStart and pageEnd come from the base class, and UserPrizeHandler handles the reply
        // later. This method only sends the request and undoes the page step if sending fails.
        super.refreshData();
        uid = Integer.toString(currentUserDBHelper.getCurrentUid());
        UserPrizeHandler userprizehandler = new UserPrizeHandler();
        UserPrizeXMPPClient userPrizeXMPPClient = new UserPrizeXMPPClient(uid, pageStart, pageEnd, userprizehandler);
        // the client holds this window; the footer's next request asks for the one after it
        nextPage();
        // When handle() returns false, the toast shows, previousPage undoes the nextPage above so
        // a retry asks for the same window, and the refresh indicator is closed.
        if (!userPrizeXMPPClient.handle())
        {
            if (discountMapList.size() > 0)
            {
                Toast.makeText(FavoritesDiscountActivity.this, getString(R.string.internet_error_net), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(FavoritesDiscountActivity.this, getString(R.string.internet_error_net), Toast.LENGTH_SHORT).show();
            }
            previousPage();
            refreshComplete();
        }
    }

    void refreshlist()
    {
        // Asks userPrizeDBHelper.slelect for a prize name for the current user. Only a non-null,
        // non-empty result shows the notice dialog. This method does not delete any rows.
        String prizeName = userPrizeDBHelper.slelect(currentUserDBHelper.getCurrentUserName());
        if (prizeName != null && !"".equals(prizeName))
        {
            dialog(prizeName);
        }
    }

    void dialog(String userPrizeName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is built from four string resources with the user name and the prize name
        // inserted between them. The only button just dismisses the dialog.
        builder.setMessage(getString(R.string.discount_userprize_1) + currentUserDBHelper.getCurrentUserName()
            + getString(R.string.discount_userprize_2) + getString(R.string.discount_userprize_3) + userPrizeName
            + getString(R.string.discount_userprize_4)).setTitle(getString(R.string.title));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void finish()
    {
        // The adapter is still null if finish() runs before onCreate has created it.
        if (adapter != null)
        {
            adapter.cleanCache();
        }
        super.finish();
    }

    /***
     * 
     * @Title: deleteDataView
     * @Description: 切换列表的删除状态,显示或隐藏删除标记
     * @param paydisCountDelBoolean 是否处于删除状态
     */
    public void deleteDataView(boolean paydisCountDelBoolean)
    {
        deletefavorites = paydisCountDelBoolean;
        // The loop runs over getCount(), but getChildAt only returns rows that are currently
        // attached, so null children are skipped. Telling the adapter through setDeleteBoolean
        // makes rows created later show the same mode.
        for (int i = 0; i < getListView().getCount(); i++)
        {
            View view = getListView().getChildAt(i);
            if (view != null)
            {
                ImageView imgView = (ImageView) view.findViewById(R.id.img_favorites);
                if (imgView != null)
                {
                    if (deletefavorites)
                    {
                        imgView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        imgView.setVisibility(View.GONE);
                    }
                }
            }
        }
        adapter.setDeleteBoolean(deletefavorites);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 0 is also Activity.RESULT_CANCELED, so a plain back press arrives here too.
        // The null check on data skips that case when no intent came back.
        switch (resultCode)
        {
            case 0:
                if (data != null)
                {
                    String upid = data.getExtras().getString("upid");
                    if (upid != null && discountMapList != null && discountMapList.size() > 0)
                    {
                        for (int i = 0; i < discountMapList.size(); i++)
                        {
                            // Rows are matched by comparing upid as a string. Each match is
                            // deleted from the database for the current user and removed from the
                            // in-memory list.
                            if (upid.equals(discountMapList.get(i).get("upid").toString()))
                            {
                                userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName(),
                                    discountMapList.get(i).get("upid").toString());
                                discountMapList.remove(i);
                            }
                        }
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }

    }

    /**
     * Bridges XMPP callbacks to this Handler's looper. xmppCallback wraps the packet in a Message,
     * and handleMessage then updates the database and the views on that thread.
     */
    class UserPrizeHandler extends Handler implements XMPPCallbackInterface
    {

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The same serialized object is read twice: once as AndroidIQPacket to check success,
            // then as UserPrizeListPacket to get the prizes.
            AndroidIQPacket iqPacket = (AndroidIQPacket) data.getSerializable("data");
            if (iqPacket.isSucceed())
            {
                UserPrizeListPacket userPrizeList = (UserPrizeListPacket) data.getSerializable("data");
                List<UserPrize> userPrize = userPrizeList.getaddUserPrize();
                // The cached rows are wiped only when a refresh's first page returns at least one
                // prize; later pages add to them. An empty reply keeps the local data.
                if (userPrize.size() > 0 && isRefresh)
                {
                    isRefresh = false;
                    discountMapList.clear();
                    userPrizeDBHelper.delete(currentUserDBHelper.getCurrentUserName());
                }
                for (int i = 0; i < userPrize.size(); i++)
                {
                    UserPrize userprize = userPrize.get(i);
                    // A prize for which zkungfuDbhelper.ismustDelete(upid) is true gets a
                    // server-side DeleteUserPrize request and is not saved. Every other non-null
                    // prize is stored with "0" as the third argument.
                    if (userprize != null && zkungfuDbhelper.ismustDelete(String.valueOf(userprize.getUpid())))
                    {
                        DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(userprize.getUpid(), "DeleteUserPrize",
                            null);
                        merchantXMPPC.handle();
                        continue;
                    }
                    userPrizeDBHelper.save(userprize, currentUserDBHelper.getCurrentUserName(), "0");
                }
                // A full page means more may follow. For example, with pageSize 10, a reply of 7
                // prizes ends paging.
                if (userPrize != null && userPrize.size() == pageSize)
                {
                    footRefreshComplete();
                }
                else
                {
                    noMoreData();
                }
                // Rebuilt from the database after saving, so the list shows all stored pages, not
                // just this reply.
                discountMapList.clear();
                userPrizeDBHelper.loadAll(discountMapList, currentUserDBHelper.getCurrentUserName());
                adapter.notifyDataSetChanged();
                if (discountMapList.size() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.pack_no_discount));
                }
            }
            else
            {
                if (discountMapList.size() > 0)
                {
                    Toast
                        .makeText(FavoritesDiscountActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
                        .show();
                }
                else
                {
                    Toast
                        .makeText(FavoritesDiscountActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
                        .show();
                }
                // On failure the empty view gets the no-discount text, and previousPage rolls back
                // the page advance made in refreshData.
                emptyView.setText(R.string.pack_no_discount);
                previousPage();
            }
            // Runs on both the success and the failure path, so the refresh indicator always ends.
            refreshComplete();
        }

        public void xmppCallback(Packet packet)
        {
            // The packet is cast to Serializable to travel in the Bundle. sendMessage queues it
            // for handleMessage instead of touching views from the callback's thread.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("data", (Serializable) packet);
            msg.setData(data);
            sendMessage(msg);

        }

    }
}
