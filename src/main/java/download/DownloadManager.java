/*
 * Single shared instance that hands out game resource downloads one at a time and keeps a cache
 * file of finished downloads. SetDownloadInfo loads a JSON plan (paths, CDN, per-map resource
 * lists, update list) and positions a cursor. GetDownloadParams then walks each map's list in
 * order, falls through to the update list, and returns null when nothing is left. Workers report
 * each finished file to RecordDownloadInfo, which tallies it per map and appends "name@size;" to
 * the cache file. UpdateDownloadInfo turns the tallies into a count, and GetDownloadInfo reports
 * them once and clears them.
 */
package download;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager {
  /**
   * Zero means unset, so SetDownloadInfo reads engine_ver only while this is 0; values of 50 and
   * above change how the network URL is built.
   */
  private int m_EngineVer; // 引擎版本号
  private int m_DownloadCount; // 本次下载次数
  /**
   * Stays -1 until a plan is loaded; GetThreadNum reports 1 in that case.
   */
  private int m_ThreadNum; // 线程数
  /**
   * Position in m_CurResList of the next resource GetDownloadParams will hand out.
   */
  private int m_DownloadIndex; // 下载索引
  /**
   * -1 before the first map is chosen and while the update list is being served.
   */
  private int m_MapIndex; // 地图索引
  private String m_PathPrefix; // 游戏实际路径前缀
  private String m_IgnoreStr; // 忽略字符串
  private long m_DownloadSize; // 本次下载内容总大小
  private String m_CdnUrl; // CDN地址
  private String m_CurMapId; // 地图ID
  private ArrayList<String> m_CurResList; // 当前资源列表
  private ArrayList<String> m_UpdateList; // 更新列表
  private ArrayList<String> m_HasDownloadList; // 本次已下载资源列表
  /**
   * One slot per map index, each holding the thread ids of files completed for that map;
   * UpdateDownloadInfo sums the slot sizes.
   */
  private ArrayList<ArrayList<Integer>> m_RecordList; // 下载信息记录列表
  private JSONArray m_MapJsonArr; // 地图列表
  private boolean m_Finished; // 是否本次下载已完成
  private boolean m_WithoutWifi; // 是否支持非WIFI网络下载
  /**
   * Set once every map has been used; after that UpdateResList only yields a null list, until
   * SetDownloadInfo resets it.
   */
  private boolean m_ReachEnd;

  private final String PROJECT_RES_PATH = "/client/androidbundle/rdata/"; // 游戏项目下的资源文件路径
  private final String RES_FILE_SUFFIX = ".syrd"; // 资源文件后缀
  private final String SEP_SYMBOL = ";"; // 分隔符

  private static DownloadManager m_Instance; // 实例

  DownloadManager() {
    m_EngineVer = 0;
    m_DownloadCount = 0;
    m_DownloadSize = 0L;
    m_Finished = false;
    m_ThreadNum = -1;
    m_DownloadIndex = 0;
    m_ReachEnd = false;
  }

  private boolean CheckStrInValid(String str) {
    return ((str == null) || (str.isEmpty()));
  }

  // 清空下载列表
  private synchronized void ClearDownloadInfo()
  {
    if ((m_RecordList != null) && (m_RecordList.size() > 0))
      m_RecordList.clear();
  }

  /**
   * Needs m_PathPrefix set by SetPathInfo or SetDownloadInfo first. A trailing "/" is stripped so
   * that "/data/game/" and "/data/game" both join cleanly with PROJECT_RES_PATH. Any m_IgnoreStr +
   * "rdata" text is then cut out of the result.
   */
  private String GetDownloadCachePath()
  {
    String path = m_PathPrefix;
    if ((m_PathPrefix.lastIndexOf("/") != -1) && (m_PathPrefix.lastIndexOf("/") == m_PathPrefix.length() - 1))
    {
      path = m_PathPrefix.substring(0, m_PathPrefix.length() - 1);
    }
    String filePath = path + PROJECT_RES_PATH + "download.cache";
    filePath = filePath.replace(m_IgnoreStr + "rdata", "");
    return filePath;
  }

  /**
   * Returns "" when the file is missing or reading fails, so callers treat both as an empty cache.
   * The buffer is sized from available() and decoded as UTF-8.
   */
  private String ReadFile(String path)
  {
    String content = "";
    try {
      File fileObj = new File(path);
      if ((fileObj != null) && (!fileObj.exists()))
        return "";
      FileInputStream inputStream = new FileInputStream(fileObj);
      int len = inputStream.available();
      byte[] buffer = new byte[len];
      inputStream.read(buffer);
      content = new String(buffer, "UTF-8");
      inputStream.close();
    }
    catch (Exception e)
    {
      Log.e("xjhx", e.toString());
    }
    return content;
  }

  /**
   * Moves m_MapIndex to the next map entry that has a map_id and a non-empty "arr", copies that
   * array into m_CurResList and restarts m_DownloadIndex at 0. When no map remains, it serves the
   * update list with m_MapIndex -1, or a null list, and sets m_ReachEnd.
   */
  private synchronized void UpdateResList()
  {
    if (m_ReachEnd) {
      m_CurResList = null;
      return;
    }

    m_DownloadIndex = 0;
    boolean isFind = false;

    if ((m_MapJsonArr != null) && (m_MapJsonArr.length() > 0)) {
      // Steps past the map that is current now; after SetDownloadInfo this takes -1 to 0.
      m_MapIndex += 1;
    }
    while ((!isFind) && (m_MapJsonArr != null) && (m_MapIndex >= 0) && (m_MapIndex < m_MapJsonArr.length()))
    {
      try {
        JSONObject mapObj = m_MapJsonArr.getJSONObject(m_MapIndex);
        if ((mapObj == null) || (mapObj.isNull("map_id")) || (mapObj.isNull("arr"))) {
          m_MapIndex += 1;
          continue;
        } else {
          JSONArray curArr = null;
          try {
            curArr = mapObj.getJSONArray("arr");
            m_CurMapId = mapObj.getString("map_id");
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          if ((curArr != null) && (curArr.length() > 0)) {
            m_CurResList = new ArrayList<String>();
            for (int i = 0; i < curArr.length(); i++) {
              String resPath = curArr.getString(i);
              m_CurResList.add(resPath);
            }
            isFind = true;
          } else {
            m_MapIndex += 1;
            continue;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Also advances when a read threw, so a bad entry cannot stall the loop.
      if (!isFind)
        m_MapIndex += 1;
    }
    if (!isFind)
    {
      if ((m_UpdateList != null) && (m_UpdateList.size() > 0)) {
        m_CurResList = m_UpdateList;
        m_MapIndex = -1;
      } else {
        m_CurResList = null;
      }
      m_ReachEnd = true;
    }
  }

  public static synchronized DownloadManager getInstance()
  {
    if (m_Instance == null) {
      m_Instance = new DownloadManager();
    }
    return m_Instance;
  }

  /**
   * Pattern.quote makes the record match literally, so ";" or "." in file names are not regex
   * syntax; every occurrence is replaced.
   */
  private String replaceRecord(String content, String oldChars, String newChars) {
    Pattern p = Pattern.compile(Pattern.quote(oldChars));
    Matcher m = p.matcher(content);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      m.appendReplacement(sb, newChars);
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public synchronized String GetCdn()
  {
    return m_CdnUrl;
  }

  // 获取缓存文件中的记录
  public String GetDownloadCacheInfo()
  {
    // Yields {"download_cache_list":[...]} with an empty list when the cache file is missing.
    JSONObject jsonObj = new JSONObject();
    ArrayList<String> cacheContents = GetFileContent();
    try {
        jsonObj.put("download_cache_list", cacheContents);
    } catch (Exception e) {
        Log.e("xjhx", e.toString());
    }
    return jsonObj.toString();
  }

  /**
   * Returns "{}" when there is no current list or map id. Because the records are cleared after
   * reporting, UpdateDownloadInfo must run before this to get the count.
   */
  public synchronized String GetDownloadInfo()
  {
    JSONObject jsonObj = new JSONObject();

    if ((m_CurResList == null) || (m_CurMapId == null) || ((m_CurMapId.isEmpty()) && (m_CurResList.isEmpty())))
    {
      return jsonObj.toString();
    }
    try
    {
      if ((m_MapJsonArr != null) && (m_RecordList != null))
      {
        int listCount = m_MapJsonArr.length();
        int infoCount = m_RecordList.size();
        // Map indexes beyond the recorded slots, and -1 while the update list is served, are
        // reported as the update list.
        if ((listCount > 0) && (infoCount <= listCount) && (m_MapIndex >= 0) && (m_MapIndex < infoCount))
        {
          try {
            JSONObject mapObj = m_MapJsonArr.getJSONObject(m_MapIndex);
            if ((mapObj != null) && (!mapObj.isNull("map_id")))
              m_CurMapId = mapObj.getString("map_id");
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else
          m_CurMapId = "update";
      }
      else if ((m_UpdateList != null) && (m_UpdateList.size() > 0)) {
        m_CurMapId = "update";
      }
      jsonObj.put("map_id", m_CurMapId);
      jsonObj.put("download_count", m_DownloadCount);
      jsonObj.put("download_size", m_DownloadSize);

      if ((m_HasDownloadList != null) && (!m_HasDownloadList.isEmpty()))
      {
        jsonObj.put("download_file", m_HasDownloadList);
        // Dropped after reporting so each file name is sent once; RecordDownloadInfo creates a
        // fresh list.
        m_HasDownloadList = null;
      }
    }
    catch (Exception e)
    {
      Log.e("xjhx", e.toString());
    }
    String downLoadInfo = jsonObj.toString();
    ClearDownloadInfo();
    return downLoadInfo;
  }

  // 返回 {网络地址, 本地路径, 资源索引, 地图索引}，没有可下载资源时返回null
  public synchronized String[] GetDownloadParams()
  {
    if ((m_CurResList == null) && (m_ReachEnd))
    {
      return null;
    }

    String curResPath = "";
    int curResId = -1;
    String[] downloadParam = null;
    while (curResPath == "")
    {
      // An exhausted or absent list is refilled from the next map before trying again.
      if ((m_CurResList == null) || (m_DownloadIndex >= m_CurResList.size()))
      {
        UpdateResList();
        if ((m_ReachEnd) && (m_CurResList == null))
          return null;
      }
      else {
        curResPath = m_CurResList.get(m_DownloadIndex);
        curResId = m_DownloadIndex;
        m_DownloadIndex += 1;
      }
    }
    downloadParam = new String[4];
    // For example "a/b" becomes "/client/androidbundle/rdata/a/b.syrd"; paths that already contain
    // the prefix or suffix are left as they are.
    if (curResPath.indexOf(PROJECT_RES_PATH) == -1) {
      curResPath = PROJECT_RES_PATH + curResPath;
    }
    if (curResPath.indexOf(RES_FILE_SUFFIX) == -1) {
      curResPath = curResPath + RES_FILE_SUFFIX;
    }
    String netPath = m_CdnUrl + curResPath;
    if (m_EngineVer >= 50) {
      // Drops the leading "/" of the path so it joins directly onto the CDN base.
      netPath = m_CdnUrl + curResPath.substring(1);
    }
    String localPath = m_PathPrefix + curResPath.replace(m_IgnoreStr, "");
    downloadParam[0] = netPath;
    downloadParam[1] = localPath;
    downloadParam[2] = String.valueOf(curResId);
    // -1 here marks an update-list resource; callers pass it back as RecordDownloadInfo's
    // mapIndex.
    downloadParam[3] = String.valueOf(m_MapIndex);
    return downloadParam;
  }

  /**
   * For example "a@10;b@20;" yields [a@10, b@20]; empty pieces between separators are dropped.
   */
  public ArrayList<String> GetFileContent()
  {
    ArrayList<String> fileContentList = new ArrayList<String>();
    String fileContent = ReadFile(GetDownloadCachePath());
    if ((fileContent == null) || (fileContent.isEmpty()))
      return fileContentList;
    String[] fileContentArray = fileContent.split(SEP_SYMBOL);
    int contentCount = fileContentArray.length;
    if (contentCount > 0) {
      for (int i = 0; i < contentCount; i++)
        if (!(fileContentArray[i] == null) && !fileContentArray[i].isEmpty())
          fileContentList.add(fileContentArray[i]);
    }
    return fileContentList;
  }

  public int GetThreadNum()
  {
    return m_ThreadNum == -1 ? 1 : m_ThreadNum;
  }

  public boolean HasFinish()
  {
    return m_Finished;
  }

  public Boolean IsWithoutWifi() {
    return m_WithoutWifi;
  }

  /**
   * Each call records one finished file. mapIndex -1 (an update-list file) is mapped to the slot
   * after the existing ones while record slots do not exceed the map count. For example, with 3
   * maps and 1 slot it becomes index 1, a slot is added and the thread id goes there. Past that
   * point the last slot is used. A mapIndex beyond the slots grows the list up to it; for example,
   * 2 with no slots adds three.
   */
  public synchronized void RecordDownloadInfo(long fileSize, int threadId, int mapIndex, String fileName)
  {
    m_DownloadSize += fileSize;
    if (m_RecordList == null)
      m_RecordList = new ArrayList<ArrayList<Integer>>();
    int recordNum = m_RecordList.size();
    int mapCount = 0;
    if (m_MapJsonArr != null)
      mapCount = m_MapJsonArr.length();
    if ((mapIndex == -1) && (recordNum <= mapCount))
      mapIndex = recordNum;
    int listDelta = mapIndex - recordNum;
    if (listDelta >= 0) {
      for (int i = 0; i <= listDelta; i++) {
        m_RecordList.add(new ArrayList<Integer>());
      }
    }
    int curIndex;
    if ((mapIndex == -1) && (m_RecordList.size() > 0))
      curIndex = m_RecordList.size() - 1;
    else
      curIndex = mapIndex;
    m_RecordList.get(curIndex).add(threadId);

    if (m_HasDownloadList == null) {
      m_HasDownloadList = new ArrayList<String>();
    }
    if (fileName != null) {
      // The in-memory list keeps the full name. The cache entry has the CDN plus resource-dir
      // prefix removed and ";" appended, which matches the records UpdateFile deletes.
      String fileContent = String.format("%s@%d", fileName, fileSize);
      m_HasDownloadList.add(fileContent);
      String findStr = m_CdnUrl + PROJECT_RES_PATH.substring(1);
      String writeContent = fileContent.replace(findStr, "");
      WriteFile(writeContent + SEP_SYMBOL, true);
    }
  }

  /**
   * path_prefix, ignore_str and cdn are taken only when not set yet, so values from SetPathInfo
   * win. A missing required key (map_id, res_index, update_list) throws, is logged, and leaves the
   * later fields unchanged.
   */
  public void SetDownloadInfo(JSONObject jsonObj)
  {
    if (jsonObj == null) {
      Log.e("xjhx", "jsonObj is null, cannot set download info!");
      return;
    }
    try {
      if (CheckStrInValid(m_PathPrefix))
        m_PathPrefix = jsonObj.getString("path_prefix");
      if (CheckStrInValid(m_IgnoreStr))
        m_IgnoreStr = jsonObj.getString("ignore_str");
      if (CheckStrInValid(m_CdnUrl)) {
        m_CdnUrl = jsonObj.getString("cdn");
      }

      if (m_EngineVer == 0)
      {
        m_EngineVer = jsonObj.getInt("engine_ver");
      }

      m_MapJsonArr = null;
      if (!jsonObj.isNull("res_map")) try {
        m_MapJsonArr = jsonObj.getJSONArray("res_map");
      }
      catch (Exception e) {
      }
      // An absent without_wifi counts as false.
      m_WithoutWifi = (!jsonObj.isNull("without_wifi") ? jsonObj.getBoolean("without_wifi") : false);

      m_DownloadCount = 0;
      m_DownloadSize = 0L;
      m_HasDownloadList = new ArrayList<String>();
      ClearDownloadInfo();

      m_CurMapId = jsonObj.getString("map_id");
      // Negative res_index is clamped to 0; it is the resume point within the first map served.
      m_DownloadIndex = (jsonObj.getInt("res_index") >= 0 ? jsonObj.getInt("res_index") : 0);
      // A missing thread_num or one below 1 becomes 1.
      m_ThreadNum = ((jsonObj.isNull("thread_num")) || (jsonObj.getInt("thread_num") < 1) ? 1 : jsonObj.getInt("thread_num"));
      // Set to -1 so the next UpdateResList call lands on map 0.
      m_MapIndex = -1;

      if (m_ReachEnd) {
        // Must be cleared before UpdateResList below, which returns a null list while it is set.
        m_ReachEnd = false;
      }

      JSONArray updateArr = jsonObj.getJSONArray("update_list");
      // An empty update_list leaves any earlier m_UpdateList in place.
      if (updateArr.length() > 0) {
        m_UpdateList = new ArrayList<String>();
        for (int i = 0; i < updateArr.length(); i++) {
          if ((updateArr.get(i).toString() == null) || (updateArr.get(i).toString().isEmpty()))
            continue;
          m_UpdateList.add(updateArr.get(i).toString());
        }

      }

      if ((m_MapJsonArr != null) && (m_MapJsonArr.length() > 0)) {
        // UpdateResList starts the list at 0; res_index resumes the first map where it stopped.
        int resIndex = m_DownloadIndex;
        UpdateResList();
        m_DownloadIndex = resIndex;
      }
      else if (updateArr.length() > 0) {
        // With no maps, the update list is served directly and marked as the end, so
        // GetDownloadParams returns null once it is used up.
        m_CurResList = m_UpdateList;
        m_CurMapId = "update";
        m_ReachEnd = true;
      }

      if (m_Finished)
        m_Finished = false;
    }
    catch (Exception e)
    {
      Log.e("xjhx", e.toString());
    }
  }

  public synchronized void SetFinish() {
    m_Finished = true;
  }

  /**
   * Overwrites the path fields unconditionally; fields read before a missing key keep their new
   * values.
   */
  public void SetPathInfo(JSONObject jsonObj) {
    if (jsonObj == null) {
      return;
    }
    try {
      m_PathPrefix = jsonObj.getString("path_prefix");
      m_IgnoreStr = jsonObj.getString("ignore_str");
      m_EngineVer = jsonObj.getInt("engine_ver");
    } catch (Exception e) {
      Log.e("xjhx", "Get path info failed:" + e.toString());
    }
  }

  /**
   * The count is the total thread ids over all slots, which is the number of files recorded since
   * the last clear; for example [[1,2],[3]] gives 3.
   */
  public synchronized void UpdateDownloadInfo() {
    if ((m_RecordList == null) || (m_RecordList.size() <= 0)) {
      return;
    }
    int completeNum = 0;

    for (int i = 0; i < m_RecordList.size(); i++) {
      ArrayList<Integer> record = m_RecordList.get(i);
      if (record == null)
        continue;
      completeNum += record.size();
    }

    m_DownloadCount = completeNum;
  }

  /**
   * With JSON, each listed record plus ";" is removed from the cache file and the file is
   * rewritten; removing every record leaves "", which makes WriteFile delete the file. Without
   * JSON, fileContent is appended.
   */
  public synchronized void UpdateFile(JSONObject jsonObj, String fileContent)
  {
    if (jsonObj != null) {
      ArrayList<String> fileList = null;
      try {
        JSONArray updateArr = jsonObj.getJSONArray("update_cache_list");
        if (updateArr.length() > 0) {
          fileList = new ArrayList<String>();
          for (int i = 0; i < updateArr.length(); i++) {
            if ((updateArr.get(i).toString() == null) || (updateArr.get(i).toString().isEmpty()))
              continue;
            fileList.add(updateArr.get(i).toString());
          }

        }

      }
      catch (Exception e)
      {
        Log.e("xjhx", e.toString());
      }

      if ((fileList != null) && (fileList.size() > 0)) {
        String oldContent = ReadFile(GetDownloadCachePath());
        if ((oldContent != null) || (oldContent != "")) {
          for (int i = 0; i < fileList.size(); i++) {
            String record = fileList.get(i);
            record = record + SEP_SYMBOL;
            oldContent = replaceRecord(oldContent, record, "");
          }
          WriteFile(oldContent, false);
        }
      }
    } else if ((fileContent != null) && (!fileContent.isEmpty())) {
      WriteFile(fileContent, true);
    }
  }

  /**
   * An empty overwrite of an existing file deletes it. Every other case opens the file, creating
   * it if needed, and writes the bytes, appending or replacing as asked.
   */
  public synchronized void WriteFile(String fileContent, boolean isAppend)
  {
    if (fileContent == null) {
      return;
    }
    String filePath = GetDownloadCachePath();
    try {
      File fileObj = new File(filePath);
      if (fileObj != null) if ((!isAppend) && (fileContent.isEmpty()) && (fileObj.exists()))
        fileObj.delete();
      else {
        FileOutputStream outputStream = new FileOutputStream(fileObj, isAppend);
        outputStream.write(fileContent.getBytes());
        outputStream.close();
      }
    }
    catch (Exception e)
    {
      Log.e("xjhx", e.toString());
    }
  }

  /**
   * Runs UpdateFile on its own thread; since UpdateFile is synchronized on the outer instance, it
   * queues behind the other synchronized calls.
   */
  public class UpdateCacheThread extends Thread
  {
    private JSONObject jsonObj;

    public UpdateCacheThread(JSONObject obj)
    {
      jsonObj = obj;
    }

    public void run() {
      UpdateFile(jsonObj, null);
    }
  }
}
