/*
 * Lets the user browse a paged, nested listing of server resources, tick non-folder items, and
 * return the ticked items to the caller under the "selectedFileList" extra with RESULT_OK. Each
 * fetch runs in an AsyncTask whose onPostExecute replaces or extends the shared list and stateList
 * fields, which FileListAdapter reads on every call. FileItemOnCheckedChangeListener writes check
 * changes back into stateList and selectedList. Opening a folder saves the current list, check
 * states and resourceId under the current level and loads the folder. The back button restores the
 * previous level from those maps.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FolderType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ResourceType;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.task.FileListTask;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.brivelin.jyyclient.util.FileSizeUtil;
import com.brivelin.jyyclient.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * XListView calls onRefresh and onLoadMore on this activity, so pull-down and pull-up gestures
 * arrive here once setXListViewListener has been called in onCreate.
 */
public class AddAttachFromActivity extends Activity implements XListView.IXListViewListener{
    private ImageView ivTitleBtnLeft;
    private ImageView ivTitleBtnRight;
    private TextView tvTitleBtnLeft;
    private TextView tvTitleBtnRight;
    private TextView tvTitleText;
    private XListView mListView;
    private FileListAdapter adapter;
    /**
     * Items currently displayed. initData replaces it with a new list, load-more appends to it,
     * and back navigation swaps in a saved one.
     */
    private ArrayList<JYYP_FileItem> list;
    /**
     * Ticked items from every folder and page visited. It is never replaced, so ticks survive
     * navigation, and it is the only data handed back to the caller.
     */
    private ArrayList<JYYP_FileItem> selectedList;
    private int count=0;// ListView的数据条数
    //存储各个级别的数据源
    private HashMap<Integer,ArrayList<JYYP_FileItem>> listMap;
    /**
     * Check-state lists keyed by level, saved alongside listMap so both can be restored together
     * on back.
     */
    private HashMap<Integer,List<Boolean>> stateListMap;
    /**
     * Holds one Boolean per entry of list at the same index. getView and the check listener index
     * it by row position, so it must stay exactly as long as list.
     */
    private List<Boolean> stateList;
    /**
     * Folder names keyed by the level reached after entering that folder. Key 0 is never written,
     * so a lookup there returns null and the title falls back to the root title.
     */
    private HashMap<Integer,String> nameMap;
    /**
     * The parent's resourceId for each level, so going back also restores which folder refresh and
     * load-more target.
     */
    private HashMap<Integer,Long> resourceIdMap;
    /**
     * Taken from the last successful first-page response and reused by onRefresh.
     */
    private JYYP_FolderType curFolderType;
    //上拉加载中涉及到的页数
    private int pageNo;
    //总共分了几级目录[用于点击子Item]
    private int level=0;
    //详情列表中的的resourceId
    private long resourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addattachfrom);
        initTitleView();
        listMap = new HashMap<Integer, ArrayList<JYYP_FileItem>>();
        nameMap = new HashMap<Integer, String>();
        resourceIdMap = new HashMap<Integer,Long>();
        stateListMap = new HashMap<Integer, List<Boolean>>();
        selectedList = new ArrayList<JYYP_FileItem>();
        // initData runs before mListView is looked up below. This works because onPostExecute runs
        // on the main thread only after onCreate has returned, by which time mListView is set.
        initData(JYYP_FolderType.Common_Folder);
        mListView = (XListView) findViewById(R.id.xlv_filelist);
        // Load-more stays off until a first page of at least 30 items arrives.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
    }

    /**
     * Replaces the icon buttons with text buttons. The left button initially finishes without a
     * result, and the right one returns the selection. Opening a folder later replaces the left
     * listener with level-aware back handling.
     */
    private void initTitleView() {
        ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnRight = (ImageView) findViewById(R.id.ivTitleBtnRight);
        tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
        tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        ivTitleBtnLeft.setVisibility(View.GONE);
        ivTitleBtnRight.setVisibility(View.GONE);
        tvTitleBtnLeft.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setVisibility(View.VISIBLE);
        tvTitleText.setText("个人资源库");
        tvTitleBtnLeft.setText("返回");
        tvTitleBtnRight.setText("确定");
        tvTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitleBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole accumulated selection from every folder is returned. If nothing was
                // ticked, an empty list is still returned with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("selectedFileList", selectedList);
                AddAttachFromActivity.this.setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Loads page one of the folder identified by the resourceId field, which must be set before
     * calling. On success it rebuilds list, stateList and the adapter. On FAIL or a null response
     * it only stops the loading indicators and shows a toast, leaving the previous contents on
     * screen.
     */
    private void initData(final JYYP_FolderType folderType) {
        new AsyncTask<Void,Void,JYYP_FileList_S>(){

            @Override
            protected JYYP_FileList_S doInBackground(Void... params) {
                //初始化
                FileListTask task = new FileListTask(AddAttachFromActivity.this);
                FileListInfo fileListInfo = new FileListInfo();
                // Only the non-root request reads this object. The root request passes its page
                // number directly, so folderType affects only non-root loads.
                fileListInfo.setResourceType("View_all");
                fileListInfo.setOrderBy(5);
                fileListInfo.setPageNo(1);
                fileListInfo.setAd(0);
                fileListInfo.setNoChange(false);
                fileListInfo.setCurDid(resourceId);
                fileListInfo.setFolderType(folderType);
                JYYP_FileList_S fileList_S = null;
                // A resourceId of 0 means no folder has been opened. It starts at 0 and is
                // restored to 0 when back returns to the top level.
                if(resourceId==0){
                    fileList_S = task.getFileList_S("http://www.edu-cloud.example/client/app/file/filelist",1,false,0);
                }else{
                    fileList_S= task.getFileList_S("http://www.edu-cloud.example/client/app/file/filelist", fileListInfo);
                }
                return fileList_S;
            }

            @Override
            protected void onPostExecute(JYYP_FileList_S fileList_S) {
                super.onPostExecute(fileList_S);
                // A null response means the request produced nothing, while FAIL is a
                // server-reported failure. Both paths still call onLoad so the pull indicators
                // stop.
                if(fileList_S!=null){
                    JYYP_FileList_S.ResCode resCode = fileList_S.getResCode();
                    switch (resCode) {
                        case SUCCESS:
                            curFolderType = fileList_S.getFolderType();
                            pageNo = fileList_S.getPageNo();
                            // Fresh lists are created so the ones already stashed in listMap and
                            // stateListMap for parent levels are not modified.
                            list = new ArrayList<JYYP_FileItem>();
                            list.addAll(fileList_S.getItemListList());
                            stateList = new ArrayList<Boolean>();
                            for(int i=0;i<fileList_S.getItemListList().size();i++){
                                // Check state is rebuilt from selectedList using equals, so items
                                // ticked earlier appear ticked again after a refresh or a revisit.
                                stateList.add(selectedList.contains(fileList_S.getItemList(i)));
                            }
                            adapter = new FileListAdapter();
                            mListView.setAdapter(adapter);
                            count = list.size();
                            // For example, a first page of 12 items disables load-more, while 30
                            // or more enables it.
                            if(count>=30){
                                mListView.setPullLoadEnable(true);
                            }else{
                                mListView.setPullLoadEnable(false);
                            }
                            onLoad();
                            break;
                        case FAIL:
                            onLoad();
                            toast("获取资源库信息失败");
                            break;

                    }
                }else{
                    onLoad();
                    toast("加载失败");
                }
            }
        }.execute();
    }
    private void toast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Stops both the header refresh and the footer load indicators whichever one was started, then
     * sets the displayed refresh time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        initData(curFolderType);
    }

    @Override
    public void onLoadMore() {
        // Fetches the page after pageNo for the current folder and appends it to list and
        // stateList, reusing the existing adapter.
        new AsyncTask<Void,Void,JYYP_FileList_S>(){

            @Override
            protected JYYP_FileList_S doInBackground(Void... params) {
                // pageNo is advanced before the request and rolled back on failure, so a retry
                // asks for the same page. For example, after page 1 this requests page 2, and if
                // that fails pageNo returns to 1.
                pageNo = pageNo + 1;
                FileListTask task = new FileListTask(AddAttachFromActivity.this);
                FileListInfo info = new FileListInfo();
                info.setResourceType("View_all");
                info.setOrderBy(5);
                info.setPageNo(pageNo);
                info.setAd(0);
                info.setNoChange(false);
                info.setCurDid(resourceId);
                JYYP_FileList_S fileList_S = null;
                if(resourceId==0){
                    fileList_S = task.getFileList_S("http://www.edu-cloud.example/client/app/file/filelist", pageNo, false, 0);
                }else{
                    // The folder variant additionally passes resourceId; the root variant sends 0.
                    fileList_S = task.getFileList_S("http://www.edu-cloud.example/client/app/file/filelist", pageNo, false, resourceId,0);
                }
                return fileList_S;
            }

            @Override
            protected void onPostExecute(JYYP_FileList_S fileList_S) {
                super.onPostExecute(fileList_S);
                if(fileList_S!=null){
                    JYYP_FileList_S.ResCode resCode = fileList_S.getResCode();
                    switch (resCode ) {
                        case FAIL:
                            // Undo the increment made in doInBackground so the next pull requests
                            // the same page again.
                            pageNo = pageNo - 1;
                            onLoad();
                            toast("获取资源库信息失败");
                            break;
                        case SUCCESS:
                            // The server's page number replaces the local count so later requests
                            // continue from what was actually returned.
                            pageNo = fileList_S.getPageNo();
                            List<JYYP_FileItem> itemList = fileList_S.getItemListList();
                            list.addAll(itemList);
                            for(int i=0;i<itemList.size();i++){
                                // Appending one entry per new item keeps stateList index-aligned
                                // with list; new rows start unticked.
                                stateList.add(false);
                            }
                            // list was changed in place, so notifying the existing adapter is
                            // enough.
                            adapter.notifyDataSetChanged();
                            onLoad();
                            break;
                    }
                }else{
                    pageNo = pageNo - 1;
                    onLoad();
                    toast("加载失败");
                }
            }
        }.execute();
    }

    /**
     * Reads the outer list and stateList fields at call time, so swapping those fields and calling
     * notifyDataSetChanged changes what is shown without a new adapter.
     */
    public class FileListAdapter extends BaseAdapter{
        /**
         * Reassigned on every getView call, it only holds the row currently being bound.
         */
        private ViewHodler viewHodler=null;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its child views in the tag the first time; recycled rows
            // reuse the cached holder.
            if(convertView==null){
                viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(AddAttachFromActivity.this).inflate(R.layout.layout_item_filelist,null);
                viewHodler.iv_item_fileicon = (ImageView) convertView.findViewById(R.id.iv_item_fileicon);
                viewHodler.iv_item_arrow = (ImageView) convertView.findViewById(R.id.iv_item_filearrow);
                viewHodler.tv_item_filename = (TextView) convertView.findViewById(R.id.tv_item_filename);
                viewHodler.tv_item_filesize = (TextView) convertView.findViewById(R.id.tv_item_filesize);
                viewHodler.tv_item_filetime = (TextView) convertView.findViewById(R.id.tv_item_filetime);
                viewHodler.cb_item_isselected = (CheckBox) convertView.findViewById(R.id.cb_isselected);
                convertView.setTag(viewHodler);
            }else{
                viewHodler = (ViewHodler) convertView.getTag();
            }
            JYYP_ResourceType fileType = list.get(position).getType();
            // Picks the icon by resource type. Type_doc chooses by extension, and since the tested
            // extensions are all different, at most one of those branches applies.
            switch (fileType) {
                case Type_nomal:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
                    break;
                case Type_pic:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
                    break;
                case Type_doc:
                    if("pdf".equalsIgnoreCase(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
                    }
                    if("doc".equals(list.get(position).getExt())||"docx".equals(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_doc);
                    }
                    if("ppt".equalsIgnoreCase(list.get(position).getExt())||"pptx".equalsIgnoreCase(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_ppt);
                    }
                    if("txt".equalsIgnoreCase(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_txt);
                    }
                    if("xlsx".equalsIgnoreCase(list.get(position).getExt())||"xls".equalsIgnoreCase(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_excel);
                    }
                    break;
                case Type_link:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_link);
                    break;
                case Type_audio:
                    if("mp3".equalsIgnoreCase(list.get(position).getExt())){
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_mp3);
                    }else{
                        viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_audio);
                    }
                    break;
                case Type_tv:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_video);
                    break;
                case Type_zip:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_rar);
                    break;
                case Type_folder:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_folder);
                    break;
                case Type_luke:
                    viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_weike);
                    break;
            }
            //根据fileItem的类型判断是否显示箭头
            switch (list.get(position).getType()) {
                case Type_folder:
                    viewHodler.iv_item_arrow.setVisibility(View.VISIBLE);
                    viewHodler.cb_item_isselected.setVisibility(View.GONE);
                    break;
                default:
                    viewHodler.iv_item_arrow.setVisibility(View.GONE);
                    viewHodler.cb_item_isselected.setVisibility(View.VISIBLE);
                    // The listener is attached before setChecked. On a recycled row, setChecked
                    // then fires this row's own listener, which writes the same value back to this
                    // position. If the order were reversed, the listener left over from the row's
                    // previous position would record this row's state in another row's slot.
                    viewHodler.cb_item_isselected.setOnCheckedChangeListener(new FileItemOnCheckedChangeListener(position,stateList));
                    viewHodler.cb_item_isselected.setChecked(stateList.get(position));
                    break;
            }
            String name = list.get(position).getName();
            String ext = list.get(position).getExt();
            String fullname;
            // An empty extension shows the bare name. For example, name "notes" with ext "txt"
            // shows "notes.txt", and ext "" shows "notes".
            if("".equals(ext)){
                fullname = name;
            }else{
                fullname = name + "." +ext;
            }

            viewHodler.tv_item_filename.setText(fullname);
            long creatTime = list.get(position).getCreateTime();
            String formatTime = TimeUtils.getFormatTime(creatTime);
            viewHodler.tv_item_filetime.setText(formatTime);
            long size = list.get(position).getSize();
            String FormatFileSize = FileSizeUtil.FormetFileSize(size);
            viewHodler.tv_item_filesize.setText(FormatFileSize);
            //点击每个Item弹出详情列表
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JYYP_ResourceType fileType = list.get(position).getType();
                    switch (fileType) {
                        case Type_pic:
                            String name_pic = list.get(position).getName();
                            String idUri_pic = list.get(position).getIdUri();
                            Intent intent_pic = new Intent(AddAttachFromActivity.this, PicActivity.class);
                            // Pictures, video and audio are opened through a preview address built
                            // from a fixed prefix, the item's idUri and a "/0" suffix.
                            idUri_pic = "http://www.edu-cloud.example/fastdfs/prev" + idUri_pic + "/0";
                            intent_pic.putExtra("idUrl", idUri_pic);
                            intent_pic.putExtra("name", name_pic);
                            Log.i("tag", idUri_pic);
                            startActivity(intent_pic);
                            break;
                        case Type_tv:
                            String name_tv = list.get(position).getName();
                            String idUri_tv = list.get(position).getIdUri();
                            Intent intent_tv = new Intent(AddAttachFromActivity.this, VideoActivity.class);
                            idUri_tv = "http://www.edu-cloud.example/fastdfs/prev" + idUri_tv + "/0";
                            intent_tv.putExtra("idUrl", idUri_tv);
                            intent_tv.putExtra("name", name_tv);
                            Log.i("tag", idUri_tv);
                            startActivity(intent_tv);
                            break;
                        case Type_folder:
                            // Saves the current level's data under the level before it is
                            // incremented. For example, opening folder A from the root stores root
                            // data under 0, sets level to 1, and stores A's name under 1.
                            listMap.put(level, list);
                            stateListMap.put(level, stateList);
                            resourceIdMap.put(level,resourceId);
                            resourceId = list.get(position).getResourceId();
                            level++;
                            nameMap.put(level,list.get(position).getName());
                            tvTitleText.setText(list.get(position).getName());
                            // Replaces the back handler. From level 1, back restores level 0,
                            // where nameMap has no entry, so the root title appears. Pressing back
                            // again makes level -1 and finishes without a result.
                            tvTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    level--;
                                    if (level < 0) {
                                        finish();
                                    } else {
                                        // The child folder's own list is not saved, so entering
                                        // the same folder again triggers a new load.
                                        list = listMap.get(level);
                                        stateList = stateListMap.get(level);
                                        adapter.notifyDataSetChanged();
                                        count = list.size();
                                        if (count >= 30) {
                                            mListView.setPullLoadEnable(true);
                                        } else {
                                            mListView.setPullLoadEnable(false);
                                        }
                                        tvTitleText.setText(nameMap.get(level)==null?"个人资源库":nameMap.get(level));
                                        resourceId = resourceIdMap.get(level);
                                    }
                                }
                            });
                            // resourceId was already switched to the folder above, so initData
                            // requests that folder's first page.
                            initData(list.get(position).getFolderType());
                            break;
                        case Type_audio:
                            String audioTitle = list.get(position).getName();
                            String audioUrl = list.get(position).getIdUri();
                            Intent intent_audio = new Intent(AddAttachFromActivity.this, AudioActivity.class);
                            audioUrl = "http://www.edu-cloud.example/fastdfs/prev" + audioUrl + "/0";
                            intent_audio.putExtra("audioUrl", audioUrl);
                            intent_audio.putExtra("audioTitle", audioTitle);
                            Log.i("tag", audioTitle);
                            startActivity(intent_audio);
                            break;
                        case Type_link:
                            Intent intent_link = new Intent(AddAttachFromActivity.this, LinkActivity.class);
                            String linkUrl = list.get(position).getIdUri();
                            String linkTitle = list.get(position).getName();
                            intent_link.putExtra("linkUrl", linkUrl);
                            intent_link.putExtra("linkTitle", linkTitle);
                            // The type extra tells LinkActivity how to treat the address: 1 for a
                            // plain link here, 2 for the Type_luke wrapper page below.
                            intent_link.putExtra("type", 1);
                            startActivity(intent_link);
                            break;
                        case Type_doc:
                            String docTitle = list.get(position).getName();
                            String idUrl_doc = list.get(position).getIdUri();
                            final String idUri_doc = "http://www.edu-cloud.example/fastdfs/prev" + idUrl_doc + "/0";
                            Log.i("tag", idUri_doc);

                            // download the document to external storage, then hand it to a PDF viewer
                            new AsyncTask<Void,Void,File>(){

                                @Override
                                protected File doInBackground(Void... params) {
                                    // Every document is written to the same Read.pdf under a pdf
                                    // folder on external storage, overwriting the previous
                                    // download. mkdir simply returns false if the folder already
                                    // exists.
                                    String SDCardRoot = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(SDCardRoot, "pdf");
                                    folder.mkdir();
                                    File file = new File(folder, "Read.pdf");
                                    try {
                                        file.createNewFile();
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        URL url = new URL(idUri_doc);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setRequestMethod("GET");
                                        conn.connect();
                                        InputStream is = conn.getInputStream();
                                        byte[] b = new byte[1024];
                                        int len;
                                        // Copies the response in 1 KB chunks until read returns -1
                                        // at end of stream.
                                        while ((len = is.read(b)) != -1) {
                                            outputStream.write(b, 0, len);
                                        }
                                        outputStream.close();
                                    }catch (IOException e){
                                        e.printStackTrace();
                                        return null;
                                    }
                                    return file;
                                }

                                @Override
                                protected void onPostExecute(File file) {
                                    super.onPostExecute(file);
                                    if (file == null) {
                                        toast("加载失败");
                                        return;
                                    }
                                    PackageManager packageManager = null;
                                    try {
                                        packageManager = getPackageManager();

                                        Intent testIntent = new Intent(Intent.ACTION_VIEW);
                                        testIntent.setType("application/pdf");
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // Rebuilds the same path used in doInBackground and asks
                                        // the system to view it as application/pdf.
                                        File file1 = new File(Environment.getExternalStorageDirectory() + "/pdf/Read.pdf");
                                        Uri uri = Uri.fromFile(file1);
                                        intent.setDataAndType(uri, "application/pdf");
                                        startActivity(intent);
                                    }catch (Exception e){
                                        Toast.makeText(AddAttachFromActivity.this,"抱歉没能找到打开文档的应用",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();

                            break;
                        case Type_luke:
                            Intent intent_luke = new Intent(AddAttachFromActivity.this, LinkActivity.class);
                            String lukeUrl = list.get(position).getIdUri();
                            String lukeTitle = list.get(position).getName();
                            // The item's preview address is passed as the url parameter of a fixed
                            // player page, which LinkActivity then loads.
                            lukeUrl = "http://s.edu-cloud.example/static_src/showluke/LuWeiKeFlash.html?url=http://www.edu-cloud.example/fastdfs/prev" + lukeUrl;
                            intent_luke.putExtra("linkUrl", lukeUrl);
                            intent_luke.putExtra("linkTitle", lukeTitle);
                            intent_luke.putExtra("type",2);
                            startActivity(intent_luke);
                            break;
                        case Type_zip:
                        // Archives and plain files have no in-app viewer, so a click only shows a
                        // toast.
                        case Type_nomal:
                            toast("该类型文件无法直接打开");
                            break;

                    }
                }
            });
            return convertView;
        }
        /**
         * Child views of one row, looked up once at inflation and reused when the row is recycled.
         */
        class ViewHodler {
            ImageView iv_item_fileicon;
            TextView tv_item_filename;
            TextView tv_item_filetime;
            TextView tv_item_filesize;
            ImageView iv_item_arrow;
            CheckBox cb_item_isselected;
        }
    }
    /**
     * Bound to one row position and to the stateList that was current when the row was drawn.
     */
    public class FileItemOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        private int id;
        private List<Boolean> stateList;

        public FileItemOnCheckedChangeListener(int id, List<Boolean> stateList) {
            this.id = id;
            this.stateList = stateList;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes to the captured state list but reads the item from the current outer
                // list. The two refer to the same level while the row is on screen.
                stateList.set(id,isChecked);
                if(isChecked){
                    JYYP_FileItem fileItem = list.get(id);
                    // The contains check prevents duplicates, because rebinding a row calls
                    // setChecked and fires this listener again for an already-selected item.
                    if(!selectedList.contains(fileItem)){
                        selectedList.add(fileItem);
                    }
                }else{
                    // Removes one equal entry if present, and does nothing otherwise.
                    selectedList.remove(list.get(id));
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddAttachFromActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddAttachFromActivity");
        MobclickAgent.onPause(this);
    }
}
