/*
 * Stands in for the live class's whiteboard server (part of the local replacement server, see
 * BackendServer): a socket.io server on port PORT (netty-socketio, which speaks the protocol of the
 * app's socket.io client 1.0.0) that keeps each lesson's room - its members, its pages with the
 * background picture and the teacher's drawing history - and relays every event a member sends to
 * the room's other members.
 *
 * Joining answers join.room.ret with the page list and sends update.roles (the teachers present)
 * to the room; server.request answers server.response with the pages' history; leaving sends
 * leave.room and update.roles. A test plays the teacher with its own socket.io client.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WhiteboardRoom {
    static final int PORT = 9899;
    /** Events only relayed to the room's other members, and those that also change the room. */
    private static final String[] RELAYED = {"class.start", "class.stop", "class.pause", "class.resume",
            "set.stroke.color", "set.stroke.width", "set.stroke.tool", "student.canvas.size",
            "mousedown.canvas", "mousemove.draw", "mouseup.canvas", "undo.canvas", "redo.canvas", "clean.canvas",
            "load.pic", "resize.background", "rotate.background", "remove.background",
            "page.new", "page.change", "page.remove"};

    /** The rooms by name, and the room and member of each connection. */
    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static final Map<UUID, Room> ROOM_OF = new HashMap<>();
    private static SocketIOServer server;

    private static final class Room {
        final String name;
        final List<JSONObject> pages = new ArrayList<>();
        String currentPage = "";
        /** name and userType of each member's connection */
        final Map<UUID, String[]> members = new LinkedHashMap<>();
        /** the stroke being drawn, until its mouseup */
        JSONObject stroke;

        Room(String name) {
            this.name = name;
        }

        JSONObject page(String uid) {
            for (JSONObject page : pages) {
                if (page.getString("pageUID").equals(uid)) {
                    return page;
                }
            }
            return null;
        }

        JSONObject roles() {
            JSONObject roles = new JSONObject(true);
            List<String> teachers = new ArrayList<>();
            for (String[] member : members.values()) {
                if ("teacher".equals(member[1])) {
                    teachers.add(member[0]);
                }
            }
            if (!teachers.isEmpty()) {
                roles.put("teacher", teachers);
            }
            return roles;
        }
    }

    private WhiteboardRoom() {
    }

    /** Listens on this machine; called once, by BackendServer.start. */
    static void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        // Connections of an earlier run may still wait out their close on the port.
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("create.room", Map.class, (client, data, ack) -> room(new JSONObject(data).getString("roomName")));
        server.addEventListener("join.room", Map.class, (client, data, ack) -> join(client, new JSONObject(data)));
        server.addEventListener("server.request", Map.class, (client, data, ack) -> history(client));
        for (String event : RELAYED) {
            server.addEventListener(event, Map.class, (client, data, ack) -> relay(client, event, new JSONObject(data)));
        }
        server.addDisconnectListener(WhiteboardRoom::leave);
        server.start();
    }

    /** Forgets every room (BackendServer.reset). */
    static synchronized void reset() {
        ROOMS.clear();
        ROOM_OF.clear();
    }

    private static synchronized Room room(String name) {
        return ROOMS.computeIfAbsent(name, Room::new);
    }

    private static synchronized void join(SocketIOClient client, JSONObject data) {
        Room room = room(data.getJSONObject("target").getString("room"));
        client.joinRoom(room.name);
        ROOM_OF.put(client.getSessionId(), room);
        room.members.put(client.getSessionId(), new String[]{data.getString("userName"), data.getString("userType")});
        JSONArray list = new JSONArray();
        for (JSONObject page : room.pages) {
            list.add(new JSONObject(Map.of("pageUID", page.getString("pageUID"))));
        }
        JSONObject pages = new JSONObject(true);
        pages.put("current_page", room.currentPage);
        pages.put("page_list", list);
        JSONObject answer = new JSONObject(true);
        answer.put("status", true);
        answer.put("page", pages);
        client.sendEvent("join.room.ret", answer);
        server.getRoomOperations(room.name).sendEvent("update.roles", room.roles());
    }

    private static synchronized void history(SocketIOClient client) {
        Room room = ROOM_OF.get(client.getSessionId());
        JSONObject response = new JSONObject(true);
        response.put("page", room == null ? new JSONArray() : room.pages);
        client.sendEvent("server.response", new JSONObject(Map.of("response", response)));
    }

    private static synchronized void leave(SocketIOClient client) {
        Room room = ROOM_OF.remove(client.getSessionId());
        String[] member = room == null ? null : room.members.remove(client.getSessionId());
        if (member != null) {
            server.getRoomOperations(room.name).sendEvent("leave.room", client,
                    new JSONObject(Map.of("userName", member[0])));
            server.getRoomOperations(room.name).sendEvent("update.roles", client, room.roles());
        }
    }

    /** Keeps what the event changes in the room, then sends it on to the room's other members. */
    private static synchronized void relay(SocketIOClient client, String event, JSONObject data) {
        Room room = ROOM_OF.get(client.getSessionId());
        if (room == null) {
            return;
        }
        JSONObject page = room.page(data.containsKey("pageUID") ? data.getString("pageUID") : room.currentPage);
        switch (event) {
            case "page.new":
                JSONObject bg = new JSONObject(true);
                bg.put("src", "");
                bg.put("rotate", 0);
                bg.put("width", 0);
                bg.put("height", 0);
                JSONObject created = new JSONObject(true);
                created.put("pageUID", data.getString("pageUID"));
                created.put("bgImg", bg);
                created.put("teacher", new JSONObject(Map.of("history", new JSONArray())));
                room.pages.add(created);
                break;
            case "page.change":
                room.currentPage = data.getString("newUID");
                break;
            case "page.remove":
                room.pages.remove(page);
                break;
            case "mousedown.canvas":
                room.stroke = new JSONObject(true);
                room.stroke.put("style", data.getJSONObject("style"));
                room.stroke.put("exdata", "null");
                room.stroke.put("points", new JSONArray());
                // fall through: the first point
            case "mousemove.draw":
                if (room.stroke != null) {
                    room.stroke.getJSONArray("points").add(List.of(data.getIntValue("x"), data.getIntValue("y")));
                }
                break;
            case "mouseup.canvas":
                if (room.stroke != null && page != null) {
                    room.stroke.put("exdata", data.getString("exdata"));
                    page.getJSONObject("teacher").getJSONArray("history").add(room.stroke);
                }
                room.stroke = null;
                break;
            case "undo.canvas":
            case "redo.canvas":
            case "clean.canvas":
                if (page != null) {
                    page.getJSONObject("teacher").getJSONArray("history")
                            .add(new JSONObject(Map.of("style", Map.of("tool", event), "points", List.of())));
                }
                break;
            case "load.pic":
            case "resize.background":
            case "rotate.background":
            case "remove.background":
                if (page != null) {
                    JSONObject bgImg = page.getJSONObject("bgImg");
                    for (String key : new String[]{"src", "rotate", "width", "height"}) {
                        if (data.containsKey(key)) {
                            bgImg.put(key, data.get(key));
                        }
                    }
                    if ("remove.background".equals(event)) {
                        bgImg.put("src", "");
                    }
                }
                break;
            default:
                break;
        }
        server.getRoomOperations(room.name).sendEvent(event, client, data);
    }
}
