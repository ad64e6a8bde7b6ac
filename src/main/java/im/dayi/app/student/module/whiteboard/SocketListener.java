/*
 * Connects a whiteboard screen to a Socket.IO server and sends the student's room, join,
 * canvas-size, sync and picture messages. Each incoming server event becomes either a direct call
 * on the WhiteboardActivity or a WhiteboardEvent posted on the default EventBus. The constructor
 * only builds the socket. sendSocket stores the room and canvas size and registers a connect
 * handler that creates and joins the room, reports the canvas size and asks for a sync; lesten
 * then binds every incoming handler and connects. Most payloads pass through dispatchEvent, whose
 * parse helpers read JSON fields and fall back to defaults, while a few handlers ignore their
 * payload and act directly.
 */
package im.dayi.app.student.module.whiteboard;

import android.graphics.Color;
import android.util.Log;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.manager.prefs.UserPrefs;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketListener {
    /**
     * Created once in the constructor and kept for the object's life; every emit, bind and connect
     * call below uses this same instance, and it stays null if the address is rejected.
     */
    private Socket socket;
    //当前用户类型
    private String userType = "student";
    /**
     * Room, nick and canvas size are captured by sendSocket and reused by the connect handler on
     * every later connect, by the sync request, by picture sends and by the size report on role
     * updates.
     */
    private String roomName;
    private String userNick;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Receives drawing, picture and undo/redo/clean calls directly; the other updates reach the
     * screen through EventBus instead.
     */
    private WhiteboardActivity activity;
    /**
     * Uid of the page the server reports as current; null until a successful join reply or a page
     * change sets it, and sent as pageUID when a picture is uploaded.
     */
    private String currentPageUid;
    /**
     * Only builds the client for the fixed whiteboard address; nothing is sent and no listener
     * exists until sendSocket runs.
     */
    public SocketListener(WhiteboardActivity activity) {
        this.activity = activity;
        try {


            // IO.socket parses the URI and creates the client without opening a connection; a
            // malformed address throws URISyntaxException, which is printed here.
            socket = IO.socket("http://whiteboard.example:9899");


        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the constructor and before any emit: it fixes the room and canvas size, reads
     * the nick from UserPrefs, registers the connect handler, then binds all incoming events and
     * connects. Note the parameter order is height, then width.
     */
    public void sendSocket(int height,int width,String roomName) {

        this.roomName = roomName;
        this.canvasHeight = height;
        this.canvasWidth = width;
        userNick= UserPrefs.getInstance().getUserNick();
        // This handler runs on each successful connect, including those started by leavaConnect,
        // so every reconnect repeats room creation, join, size report and sync request. Emitter.on
        // adds a listener on each call rather than replacing one.
        socket.on(EventName.connect.getMo(), args -> {

            // Emitted in this order on one socket: create, join, canvas size, then sync request;
            // the join answer arrives later as join.room.ret and the sync answer as
            // server.response, both handled in dispatchEvent.
            emitCreateRoom(socket,this.roomName);
            emitJoinRoom(socket,this.roomName,userNick,userType);
            emitCanvasSize(socket,this.roomName,canvasHeight,canvasWidth);
           leavaSyncRequest();
        });
        // Listeners are attached before connect is called, so they are already in place when the
        // first session's events arrive.
        lesten();

    }
    /**
     * Registers one listener per incoming event name; listeners stay on the Socket object across
     * disconnects, which is why leavaConnect does not call this again.
     */
    public void lesten() {

        bindLeaveRoom(socket);//离开房间
        bindJoinRoomRet(socket);//加入房间返回
        bindUpdateRoles(socket);//更新房间状态
        bindServerResponse(socket);//同步后台返回的页数

        bindMouseDownCanvas(socket);//鼠标按下开始画画
        bindMouseMoveDraw(socket);//鼠标相应绘制
        bindMouseUpCanvas(socket);//鼠标结束绘制

        bindUndoCanvas(socket);//撤销
        bindRedoCanvas(socket);//重做
        bindCleanCanvas(socket);//清空画板

        bindReconnect(socket);//重新连接

        bindLoadPic(socket);//添加背景图片
        bindResizePic(socket);//修改图片大小
        bindRotatePic(socket);//图片旋转
        bindRemovePic(socket);//移除背景图

        bindClassStart(socket);//上课
        bindClassStop(socket);//下课
        bindClassPause(socket);//暂停上下课
        bindClassResume(socket);//恢复上下课

        bindPageNew(socket);//新开页面
        bindPageChange(socket);//切换页面
        bindPageRemove(socket);//删除页面

        // Connects only when not already connected, so a call while connected leaves the current
        // session as it is.
        if(!socket.connected()){
            socket.connect();
        }


    }
    //请求服务器同步数据
    public   void leavaSyncRequest(){
        // Uses the room and nick stored by sendSocket; called from the connect handler and open to
        // callers wanting a fresh sync, whose reply comes back as server.response.
        emitServerRequest(socket,roomName,userNick,userType);
    }
    /**
     * Only disconnects; listeners stay registered, so a later connect on this object delivers
     * events again.
     */
    public  void leavaDestroy() {
        if (socket != null) {
            socket.disconnect();
            Log.d("DYJ", "调用清楚socket连接");
        }
    }
    /**
     * Forces a fresh session: disconnects if connected, then connects, which fires the connect
     * handler and repeats create, join, size and sync. dispatchEvent also calls this when the join
     * reply has a false or missing status.
     */
    public void leavaConnect(){
        if(socket.connected()){
            socket.disconnect();
        }
        socket.connect();
    }
    /**
     * Sends a picture message tagged with currentPageUid; incoming load.pic events are handled
     * separately by onLoadPic.
     */
    public void  leavaPic(String filePath){
       //发送图片到服务器
        emitLoadPic(socket,roomName,userNick,currentPageUid,userType,filePath);

    }
    /**
     * Each bind method attaches one named listener; these three pass the payload straight to
     * dispatchEvent, while the others go through an on method first.
     */
    private void bindServerResponse(Socket socket) {
        socket.on(EventName.serverResponse.getMo(), args -> {
            dispatchEvent(args, EventName.serverResponse);
        });
    }
    private void bindMouseDownCanvas(Socket socket) {
        socket.on(EventName.mouseDownCanvas.getMo(), args -> {
            dispatchEvent(args, EventName.mouseDownCanvas);
        });
    }
    private void bindMouseMoveDraw(Socket socket) {
        socket.on(EventName.mouseMoveDraw.getMo(), args -> {
            dispatchEvent(args, EventName.mouseMoveDraw);
        });
    }
    private void bindMouseUpCanvas(Socket socket) {
        socket.on(EventName.mouseUpCanvas.getMo(), args -> {
            onMouseUpCanvas(args);
        });
    }

    private void bindJoinRoomRet(Socket socket) {
        socket.on(EventName.joinRoomRet.getMo(), args -> {
            onJoinRoomRet(args);
        });
    }
    private void bindLeaveRoom(Socket socket) {
        socket.on(EventName.leaveRoom.getMo(), args -> {
            onLeaveRoom(args);
        });
    }
    private void bindUpdateRoles(Socket socket) {
        socket.on(EventName.updateRoles.getMo(), args -> {
            onUpdateRoles(args);
        });
    }
    private void bindLoadPic(Socket socket) {
        socket.on(EventName.loadPic.getMo(), args -> {
            onLoadPic(args);
        });
    }
    private void bindResizePic(Socket socket) {
        socket.on(EventName.resizePic.getMo(), args -> {
            onResizePic(args);
        });
    }
    private void bindRotatePic(Socket socket) {
        socket.on(EventName.rotatePic.getMo(), args -> {
            onRotatePic(args);
        });
    }
    private void bindRemovePic(Socket socket) {
        socket.on(EventName.removePic.getMo(), args -> {
            onRemovePic(args);
        });
    }
    private void onMouseUpCanvas(Object[] args) {
        dispatchEvent(args, EventName.mouseUpCanvas);

    }

    /**
     * Logs args[0] before dispatching, so a payload-less event fails here, before dispatchEvent is
     * reached.
     */
    private void onJoinRoomRet(Object[] args) {
        Log.i("aa", args[0].toString() + "加入房间的回调");
        dispatchEvent(args, EventName.joinRoomRet);
    }
    private void onLeaveRoom(Object[] args) {

        dispatchEvent(args, EventName.leaveRoom);

    }
    /**
     * Package-private, so code in the same package can call it directly with an update.roles
     * payload.
     */
    void onUpdateRoles(Object[] args) {

        Log.i("aa", args[0].toString() + "房间状态数据");
        dispatchEvent(args, EventName.updateRoles);

    }
    private void onLoadPic(Object[] args) {
        Log.i("aa", " 上传图片 " + args[0].toString());
        dispatchEvent(args, EventName.loadPic);

    }
    private void onResizePic(Object[] args) {
        Log.i("aa", args[0].toString() + "图片放大");
        dispatchEvent(args, EventName.resizePic);

    }
    private void onRotatePic(Object[] args) {
        Log.i("aa", args[0].toString() + "图片旋转");
        dispatchEvent(args, EventName.rotatePic);

    }
    private void onRemovePic(Object[] args) {
        // Ignores the payload; removal is a single call on the activity.
        activity.setRemovePic();

    }
    //-----------------------------------------------------------------------------------
    private void bindUndoCanvas(Socket socket) {
        socket.on(EventName.undoCanvas.getMo(), args -> {
            onUndoCanvas(args);
        });
    }
    private void bindRedoCanvas(Socket socket) {
        socket.on(EventName.redoCanvas.getMo(), args -> {
            onRedoCanvas(args);
        });
    }
    void onUndoCanvas(Object[] args) {
        // Undo, redo and clean all call doCanvas and differ only by the code passed (18, 19 and
        // 20); none of them reads the payload.
        activity.doCanvas(18);//撤销

    }
    void onRedoCanvas(Object[] args) {

        activity.doCanvas(19);//重做

    }
    //----------------------------------------------------------------------------------
    void onCleanCanvas(Object[] args) {
        activity.doCanvas(20);//清空

    }
    private void bindCleanCanvas(Socket socket) {
        socket.on(EventName.cleanCanvas.getMo(), args -> {
            onCleanCanvas(args);
        });
    }
    //------------------------------------------------------------------------------------
    private static void onReconnect(Object[] args) {

        // Static and payload-free: a reconnect posts WhiteboardEvent code 8 with no data.
        EventBus.getDefault().post(new WhiteboardEvent(8));
    }
    private void bindReconnect(Socket socket) {
        socket.on(EventName.reConnect.getMo(), args -> {
            onReconnect(args);
        });
    }
    //-----------------------------------------------------------------------------------
    private void onClassStart(Object[] args) {
        dispatchEvent(args, EventName.classStart);
    }

    private void bindClassStart(Socket socket) {
        socket.on(EventName.classStart.getMo(), args -> {
            onClassStart(args);
        });
    }
    //-----------------------------------------------------------------------------------
    private static void onClassStop(Object[] args) {
        // Class stop and pause post the bare codes 13 and 14 without reading the payload, while
        // start and resume go through dispatchEvent to carry the timer.
        EventBus.getDefault().post(new WhiteboardEvent(13));
    }
    private void bindClassStop(Socket socket) {
        socket.on(EventName.classStop.getMo(), args -> {
            onClassStop(args);
        });
    }
    //-------------------------------------------------------------------------------
    private static void onClassPause(Object[] args) {

        EventBus.getDefault().post(new WhiteboardEvent(14));//暂停上课进入课间

    }
    private void bindClassPause(Socket socket) {
        socket.on(EventName.classPause.getMo(), args -> {
            onClassPause(args);
        });
    }
    //------------------------------------------------------------------------------
    private void onClassResume(Object[] args) {
        // Shares the classStart branch in dispatchEvent, so a resume and a start both post code 12
        // with the timer value.
        dispatchEvent(args, EventName.classResume);
    }
    private void bindClassResume(Socket socket) {
        socket.on(EventName.classResume.getMo(), args -> {
            onClassResume(args);
        });
    }
    //------------------------------------------------------------------------------------------
    private void bindPageNew(Socket socket) {
        socket.on(EventName.pageNew.getMo(), args -> {
            onPageNew(args);
        });
    }
    /**
     * The page index and uid are read in dispatchEvent and posted together as code 15.
     */
    private void onPageNew(Object[] args) {
        Log.i("aa", args[0].toString() + "新开页数");
      dispatchEvent(args, EventName.pageNew);
    }
    //----------------------------------------------------------------------------------------
    private void bindPageChange(Socket socket) {
        socket.on(EventName.pageChange.getMo(), args -> {
            onPageChange(args);
        });
    }
    /**
     * A page change also updates currentPageUid in dispatchEvent, so pictures sent afterwards are
     * tagged with the new page.
     */
    private void onPageChange(Object[] args) {
        Log.i("aa", args[0].toString() + "切换页面");
       dispatchEvent(args, EventName.pageChange);
    }
    //---------------------------------------------------------------------------------------
    private void bindPageRemove(Socket socket) {
        socket.on(EventName.pageRemove.getMo(), args -> {
            onPageRemove(args);
        });
    }
    /**
     * Posts only the removed page's uid; currentPageUid is left unchanged even if it names that
     * page.
     */
    private void onPageRemove(Object[] args) {
        Log.i("aa", args[0].toString() + "删除页面");
       dispatchEvent(args, EventName.pageRemove);

    }
    //同步数据后调用事件到类中
    void dispatchEvent(Object[] args, EventName event) {
        // Requires args[0] to be a JSONObject, and any other payload type throws
        // ClassCastException here. Each branch reads its fields through the parse helpers below,
        // which catch JSONException and return a default value.
        JSONObject data = (JSONObject) args[0];
        switch (event) {
            case mouseDownCanvas:
                // A stroke start carries position plus style; if style is absent the helpers give
                // color black, width 2 and tool pencil.
                activity.setCanvasDown(parseX(data), parseY(data), parseStrokeColor(data), parseStrokeWidth(data), parseTool(data));
                break;
            case mouseMoveDraw:
                activity.setCanvasMove(parseX(data), parseY(data));
                break;
            case mouseUpCanvas:
                // exdata is passed on as a raw string, or empty when absent.
                activity.setCanvasUp(parseX(data), parseY(data), parseExdata(data));
                break;
            case classStart://上课接收开始时间
            case classResume:
                // Both labels share this branch; the timer defaults to 0 when absent.
                EventBus.getDefault().post(new WhiteboardEvent(12, parseTimer(data)));
                break;
            case updateRoles:
                JSONArray mData = parseTeachers(data); //上台老师列表
                // Only the canvas-size emit depends on this null check; code 6 is posted on every
                // update.roles, with a null list when the teacher array is absent.
                if(mData!=null)
                    //发送学生的画板宽度和高度到服务器
                    emitCanvasSize(socket,roomName,canvasHeight,canvasWidth);
                EventBus.getDefault().post(new WhiteboardEvent(6,mData));

                break;
            case loadPic:
                // src is passed as received, without the proxy prefix that emitLoadPic adds to
                // outgoing pictures.
                activity.setLoadPic(parseSrc(data),0);
                break;
            case resizePic:
                // Width and height fall back to 0 independently, so a payload carrying only one of
                // them yields 0 for the other.
                activity.setResizePic(parseWidth(data),parseHeight(data));
                break;
            case rotatePic:
                activity.setRotatePic(parseRotate(data));//照片旋转
                break;
            case leaveRoom:
                // Posts the departing user's name, or an empty string, as code 5.
                EventBus.getDefault().post(new WhiteboardEvent(5, parseUserName(data)));
                break;
            case joinRoomRet:
                // Trace: status true with page.page_list present sets currentPageUid from
                // page.current_page and posts code 7; status true without page_list does nothing;
                // a false, missing or non-boolean status makes parseStatus return false and leads
                // to leavaConnect.
                if(parseStatus(data)){
                    JSONArray jsonArray = parsePageList(data);
                    if(jsonArray!=null) {
                        // If current_page is absent, currentPageUid becomes an empty string rather
                        // than null.
                        currentPageUid = parseCurrentPage(data);
                        EventBus.getDefault().post(new WhiteboardEvent(7, jsonArray, currentPageUid));
                    }
                }else{
                    // The restart re-runs the connect handler, which emits create and join again,
                    // so the next join.room.ret is handled in this branch once more.
                    leavaConnect();

                }
                break;
            case pageNew:
                // pageIndex defaults to 0 and pageUID to an empty string.
                EventBus.getDefault().post(new WhiteboardEvent(15, parsePageIndex(data),parsePageUid(data)));
                break;
            case pageChange:
                // An absent newUID sets currentPageUid to an empty string.
                currentPageUid = parseNewUid(data);//当前的UID
                EventBus.getDefault().post(new WhiteboardEvent(16, currentPageUid));
                break;
            case pageRemove:
                EventBus.getDefault().post(new WhiteboardEvent(17, parsePageUid(data)));
                break;
            // Posts the response.page array as code 4, or null when either level is absent.
            case serverResponse:
                //向服务器请求同步数据时服务器的返回数据
                EventBus.getDefault().post(new WhiteboardEvent(4, parseResponsePages(data)));
                break;
            default:
                break;
        }
    }

    //发送画板的宽度和高度
    private void emitCanvasSize(Socket socket,String roomName,int canvasHeight,int  canvasWidth){
        // Sent from the connect handler and again on each update.roles that carries a teacher
        // list. Like every emit builder here, a JSONException is printed and nothing is sent.
        try {
            JSONObject target = new JSONObject().put("room",roomName);
            JSONObject studentCanvasSize = new JSONObject();
            studentCanvasSize.put("target",target);
            studentCanvasSize.put("studentCanvasWidth",canvasWidth);
            studentCanvasSize.put("studentCanvasHeight",canvasHeight);
            socket.emit(EventName.studentCanvasSize.getMo(),studentCanvasSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //学生端添加图片到服务器端
    private void emitLoadPic(Socket socket,String roomName,String userName,String pageUid,String userType,String filePath){
        try {
            JSONObject target = new JSONObject().put("room",roomName);
            JSONObject pic = new JSONObject();
            pic.put("target",target);
            pic.put("userName",userName);
            pic.put("pageUID",pageUid);
            pic.put("userType",userType);
            // filePath is appended after the proxy query prefix exactly as given, so whatever
            // characters it holds reach the server unchanged.
            pic.put("src","/o2o/online/whiteboard/picproxy/?src="+filePath);
            socket.emit(EventName.loadPic.getMo(),pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //向服务器发送请求同步数据
    private void emitServerRequest(Socket socket,String roomName,String userName,String userType){
        // Same target, userName and userType shape as the join message, sent under server.request.
        try {
            JSONObject target = new JSONObject().put("room", roomName);
            JSONObject servrqt = new JSONObject();
            servrqt.put("target", target);
            servrqt.put("userName", userName);
            servrqt.put("userType", userType);
            socket.emit(EventName.serverRequest.getMo(), servrqt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //创建房间
    private void emitCreateRoom(Socket socket,String roomName) {
        // Unlike the other outgoing messages, the room goes at top level as roomName rather than
        // inside target.
        try {
            JSONObject cr = new JSONObject();
            cr.put("roomName", roomName);
            socket.emit(EventName.creatRoom.getMo(), cr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //加入房间
    private void emitJoinRoom(Socket socket,String roomName,String userName,String userType){
        try {
            JSONObject target = new JSONObject().put("room", roomName);
            JSONObject userDefine = new JSONObject();
            userDefine.put("target", target);
            userDefine.put("userName", userName);
            userDefine.put("userType", userType);
            socket.emit(EventName.joinRoom.getMo(), userDefine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Every parse helper follows one pattern: null data or a JSONException (missing key or wrong
     * type) prints the stack trace and returns the fallback. Fallbacks are null for arrays, an
     * empty string for strings, 0 for ints and false for status.
     */
    private JSONArray parseResponsePages(JSONObject data){
        if(data!=null){
            try {
                return data.getJSONObject("response").getJSONArray("page");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Reads the nested page.current_page; if either level is absent the result is an empty string.
     */
    private String parseCurrentPage(JSONObject data){
        if(data!=null){
            try {
                return data.getJSONObject("page").getString("current_page");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    private JSONArray parsePageList(JSONObject data){
        if(data!=null){
            try {
                return data.getJSONObject("page").getJSONArray("page_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private String parseNewUid(JSONObject data){
        if(data!=null){
            try {
                return data.getString("newUID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    private String parsePageUid(JSONObject data){
        if(data!=null){
            try {
                return data.getString("pageUID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    private int parsePageIndex(JSONObject data){
        if(data!=null){
            try {
                return data.getInt("pageIndex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    private int parseTimer(JSONObject data) {
        if (data != null) {
            try {
                return data.getInt("timer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private JSONArray parseTeachers(JSONObject data) {
        if (data != null) {
            try {
                return data.getJSONArray("teacher");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private String parseUserName(JSONObject data){
        if(data!=null){
            try {
                return data.getString("userName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    private int parseRotate(JSONObject data){
        if(data!=null){
            try {
                return data.getInt("rotate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    private int parseHeight(JSONObject data){
        if(data!=null){
            try {
                return data.getInt("height");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    private int parseWidth(JSONObject data){
        if(data!=null){
            try {
                return data.getInt("width");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    private String parseSrc(JSONObject data){
        if(data!=null){
            try {
                return data.getString("src");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * An absent status reads as false, which dispatchEvent treats as a failed join.
     */
    private boolean parseStatus(JSONObject data){
        if(data!=null){
            try {
                return data.getBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private String parseExdata(JSONObject data) {
        if (data != null) {
            try {
                return data.getString("exdata");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * getInt cuts a fractional coordinate to its integer part.
     */
    private int parseY(JSONObject data) {
        if (data != null) {
            try {
                return data.getInt("y");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private int parseX(JSONObject data) {
        if (data != null) {
            try {
                return data.getInt("x");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    /**
     * Tool, stroke width and color all read the nested style object, each with its own fallback.
     */
    private String parseTool(JSONObject data){
        if (data != null) {
            try {
                return data.getJSONObject("style").getString("tool");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "pencil";
    }
    private int parseStrokeWidth(JSONObject data) {
        if (data != null) {
            try {
                return data.getJSONObject("style").getInt("width");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }

    //解析形如 rgb(r,g,b) 的颜色
    private int parseStrokeColor(JSONObject data) {
        // Worked example: style.color "rgb(255, 0, 0)" is cut to "255, 0, 0" between the first "("
        // and the last ")", split on commas into three parts, trimmed and parsed, giving
        // Color.rgb(255, 0, 0).
        if (data != null) {
            try {
                String color = data.getJSONObject("style").getString("color");
                color = color.substring(color.indexOf("(") + 1, color.lastIndexOf(")"));
                String[] temp = color.split(",");
                return Color.rgb(Integer.parseInt(temp[0].trim()), Integer.parseInt(temp[1].trim()), Integer.parseInt(temp[2].trim()));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Black when data is null or the style or color field is absent.
        return Color.BLACK;
}

    /**
     * Maps each constant to the event name used on the wire; getMo supplies that string to every
     * on and emit call, so renaming a constant leaves the protocol alone, while changing its
     * string alters it.
     */
    public enum EventName {
        classStart("class.start"),//上课
        classStop("class.stop"),//下课
        classPause("class.pause"),//暂停上下课
        classResume("class.resume"),//恢复上下课
        mouseUpCanvas("mouseup.canvas"),
        mouseMoveDraw("mousemove.draw"),
        mouseDownCanvas("mousedown.canvas"),
        strokeColor("set.stroke.color"),
        strokeWidth("set.stroke.width"),
        strokeTool("set.stroke.tool"),
        cleanCanvas("clean.canvas"),
        undoCanvas("undo.canvas"),
        redoCanvas("redo.canvas"),
        loadPic("load.pic"),
        resizePic("resize.background"),
        rotatePic("rotate.background"),
        removePic("remove.background"),
        joinRoomRet("join.room.ret"),//加入房间返回
        joinRoom("join.room"),//加入房间
        leaveRoom("leave.room"),
        updateRoles("update.roles"),
        creatRoom("create.room"),
        serverRequest("server.request"),
        serverResponse("server.response"),
        /**
         * connect and reconnect are events the Socket.IO client fires itself, not room messages.
         */
        connect("connect"),
        disConnect("disconnect"),
        reConnect("reconnect"),
        pageNew("page.new"),
        pageChange("page.change"),
        pageRemove("page.remove"),
        studentCanvasSize("student.canvas.size");
        /**
         * The wire name, set once by the constructor.
         */
        private String mo;

        EventName(String mo) {
            this.mo = mo;
        }

        public String getMo() {
            return mo;
        }
    }


}
