/*
 * Stand-in for the maker's DAPI social methods that com.meldelix.api calls: UserData.*, friends.*,
 * neighbors.*, Match.*, externalSn.*, Experiment.* and pushNotification.*. Not the real service:
 * registered into DapiArea (see its HOW TO ADD METHODS), it keeps what the calls send in the
 * server's own state and answers from it.
 *
 * The social graph is kept by neighbors.*: neighbors.add sends invites (pending for the invited
 * user, sent for the inviter), neighbors.confirm makes both users neighbors, deny and remove undo
 * that. friends.* and externalSn.* read the same graph: a user's friends are their neighbors. A
 * user "uses" an app when UserData holds a record of theirs for it.
 *
 * Data shapes answered (what the api classes read):
 *  - friends.getList/getMutualFriends/getActiveFriends/getNonNeighborFriends/
 *    getActiveFriendsOfFriends, externalSn.get*FriendList: {"list":[user...]}, a user being
 *    {"zid":..,"snUid":"<snid>:<zid>"} (externalSn: only the requested fields).
 *  - friends.areFriends, neighbors.areNeighbors: true or false.
 *  - neighbors.get: [zid...], or {zid: timestamp} with withTimestamp; add/confirm/deny/remove
 *    answer the caller's neighbors after the change.
 *  - Experiment.*: the variant as ["n"], exists/logGoal as [true|false], strings as ["text"].
 */
package com.meldelix.stubserver;

import com.meldelix.stubserver.DapiArea.Call;
import com.meldelix.stubserver.DapiArea.CallError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DapiSocialHandlers {

    public DapiSocialHandlers() {
        DapiArea.register("UserData.", DapiSocialHandlers::userData);
        DapiArea.register("friends.", DapiSocialHandlers::friends);
        DapiArea.register("neighbors.", DapiSocialHandlers::neighbors);
        DapiArea.register("Match.", DapiSocialHandlers::match);
        DapiArea.register("externalSn.", DapiSocialHandlers::externalSn);
        DapiArea.register("Experiment.", DapiSocialHandlers::experiment);
        DapiArea.register("pushNotification.", DapiSocialHandlers::pushNotification);
    }

    // ---------------------------------------------------------------- UserData (v1.1)

    /** The record of a user in an app: level, visit, install, achievements, app objects. */
    private static JSONObject record(Map<String, Object> state, String zid, String appId, boolean create) {
        String key = "record:" + zid + ":" + appId;
        synchronized (state) {
            JSONObject record = (JSONObject) state.get(key);
            if (record == null && create) {
                record = new JSONObject();
                state.put(key, record);
            }
            return record;
        }
    }

    private static boolean usesApp(Call call, String zid, String appId) {
        return record(call.area.state("UserData."), zid, appId, false) != null;
    }

    private static Object userData(Call call) throws Exception {
        Map<String, Object> state = call.state();
        JSONObject a = call.args;
        String zid = a.optString("zid", call.zid);
        String appId = a.optString("appId", call.appId);
        String op = call.method.substring("UserData.".length());
        long now = System.currentTimeMillis() / 1000;
        switch (op) {
            case "setLevel": {
                JSONObject record = record(state, zid, appId, true);
                record.put("level", a.getString("level"));
                return new JSONArray().put(record.get("level"));
            }
            case "getLevel": {
                JSONObject record = record(state, zid, appId, false);
                return record == null || !record.has("level") ? new JSONArray() : new JSONArray().put(record.get("level"));
            }
            case "setVisit":
            case "setInstall": {
                String field = op.equals("setVisit") ? "visit" : "install";
                JSONObject entry = new JSONObject().put("time", now)
                        .put("version", a.opt("Version")).put("clientid", a.opt("clientid"));
                record(state, zid, appId, true).put(field, entry);
                return new JSONArray().put(entry);
            }
            case "getVisit":
            case "getInstall": {
                JSONObject record = record(state, zid, appId, false);
                return record == null ? null : record.optJSONObject(op.equals("getVisit") ? "visit" : "install");
            }
            case "setAchievement":
            case "updateAchievement": {
                JSONObject achievements = achievements(record(state, zid, appId, true));
                String name = a.getString("achievement");
                int count = op.equals("setAchievement") ? a.getInt("count")
                        : achievements.optInt(name) + (a.optBoolean("add", true) ? 1 : -1) * a.getInt("delta");
                achievements.put(name, count);
                return new JSONArray().put(new JSONObject().put(name, count));
            }
            case "getAchievement": {
                JSONObject record = record(state, zid, appId, false);
                return record == null ? null : record.optJSONObject("achievements");
            }
            case "setAppObject": {
                record(state, zid, appId, true).put("appObject:" + a.optInt("clientid"), a.getJSONArray("appObjectData"));
                return a.getJSONArray("appObjectData");
            }
            case "getAppObject": {
                JSONObject record = record(state, zid, appId, false);
                JSONArray data = record == null ? null : record.optJSONArray("appObject:" + a.optInt("clientid"));
                return data == null ? new JSONArray() : data;
            }
            case "getUserAttributes": {
                JSONArray zids = a.getJSONArray("zids");
                JSONArray attrs = a.optJSONArray("userAttrs");
                JSONObject out = new JSONObject();
                for (int i = 0; i < zids.length(); i++) {
                    JSONObject record = record(state, zids.getString(i), appId, false);
                    if (record == null) {
                        continue;
                    }
                    JSONObject user = new JSONObject(record.toString());
                    if (attrs != null) {
                        JSONObject picked = new JSONObject();
                        for (int j = 0; j < attrs.length(); j++) {
                            picked.putOpt(attrs.getString(j), user.opt(attrs.getString(j)));
                        }
                        user = picked;
                    }
                    out.put(zids.getString(i), user);
                }
                return out;
            }
            case "getHashForZid": {
                String hash = sha1(a.getString("vendor") + ":" + zid);
                state.put("hash:" + hash, zid);
                return new JSONArray().put(hash);
            }
            case "getZidForHash": {
                Object found = state.get("hash:" + a.getString("hash"));
                return found == null ? new JSONArray() : new JSONArray().put(found);
            }
            case "getASN":
                return new JSONObject().put("asn", toArray(appFriends(call, zid, appId, true)));
            case "getNonASN":
                return new JSONObject().put("nonAsn", toArray(appFriends(call, zid, appId, false)));
            case "getLikelyToShareFriends":
                return new JSONObject().put("friends", toArray(appFriends(call, zid, appId, true)));
            case "getASNInfo": {
                JSONObject out = new JSONObject();
                for (String friend : appFriends(call, zid, appId, true)) {
                    out.put(friend, new JSONObject(record(state, friend, appId, false).toString()));
                }
                return out;
            }
            case "getFriendsByApp": {
                JSONArray zids = a.getJSONArray("zids");
                JSONObject out = new JSONObject();
                for (int i = 0; i < zids.length(); i++) {
                    JSONArray matching = new JSONArray();
                    for (String friend : neighborsOf(call, zids.getString(i))) {
                        if (usesAny(call, friend, a.getString("includedApps"))
                                && !usesAny(call, friend, a.optString("excludedApps", ""))) {
                            matching.put(friend);
                        }
                    }
                    out.put(zids.getString(i), matching);
                }
                return out;
            }
            case "getASNOfFriends":
                return usingApp(call, a.getJSONArray("friendIds"), appId);
            case "getOptimalGiftRecipients":
                return usingApp(call, a.getJSONArray("zids"), appId);
            case "getOptimalInviteRecipients": {
                Set<String> neighbors = toSet(a.getJSONArray("neighbors"));
                JSONArray out = new JSONArray();
                for (String friend : toSet(a.getJSONArray("friends"))) {
                    if (!neighbors.contains(friend)) {
                        out.put(friend);
                    }
                }
                return out;
            }
            case "getPlayCount":
            case "getGamePlayHistory":
                // No call records plays, so every count is zero.
                return new JSONObject();
            case "getPredictedPayerProperties":
                // No call records purchases or scores.
                return new JSONArray();
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    private static JSONObject achievements(JSONObject record) throws JSONException {
        JSONObject achievements = record.optJSONObject("achievements");
        if (achievements == null) {
            achievements = new JSONObject();
            record.put("achievements", achievements);
        }
        return achievements;
    }

    private static List<String> appFriends(Call call, String zid, String appId, boolean using) {
        List<String> out = new ArrayList<>();
        for (String friend : neighborsOf(call, zid)) {
            if (usesApp(call, friend, appId) == using) {
                out.add(friend);
            }
        }
        return out;
    }

    private static boolean usesAny(Call call, String zid, String apps) {
        for (String app : apps.split(",")) {
            if (!app.trim().isEmpty() && usesApp(call, zid, app.trim())) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray usingApp(Call call, JSONArray zids, String appId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < zids.length(); i++) {
            if (usesApp(call, zids.getString(i), appId)) {
                out.put(zids.getString(i));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- the graph (neighbors.*)

    /** The links of a user of one kind ("neighbor", "pendingInvite", "sentInvite"): zid -> time. */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> links(Call call, String kind, String zid) {
        Map<String, Object> state = call.area.state("neighbors.");
        synchronized (state) {
            return (Map<String, Long>) state.computeIfAbsent(kind + ":" + zid,
                    k -> Collections.synchronizedMap(new LinkedHashMap<String, Long>()));
        }
    }

    private static Set<String> neighborsOf(Call call, String zid) {
        return new LinkedHashSet<>(links(call, "neighbor", zid).keySet());
    }

    private static Object neighbors(Call call) throws Exception {
        String me = call.zidOrArg();
        JSONObject a = call.args;
        long now = System.currentTimeMillis() / 1000;
        switch (call.method) {
            case "neighbors.add":
                for (String other : toSet(a.getJSONArray("neighborZids"))) {
                    if (!other.equals(me) && !links(call, "neighbor", me).containsKey(other)) {
                        links(call, "sentInvite", me).put(other, now);
                        links(call, "pendingInvite", other).put(me, now);
                    }
                }
                return toArray(neighborsOf(call, me));
            case "neighbors.confirm":
                for (String other : toSet(a.getJSONArray("neighborZids"))) {
                    if (links(call, "pendingInvite", me).remove(other) != null) {
                        links(call, "sentInvite", other).remove(me);
                        links(call, "neighbor", me).put(other, now);
                        links(call, "neighbor", other).put(me, now);
                    }
                }
                return toArray(neighborsOf(call, me));
            case "neighbors.deny":
                for (String other : toSet(a.getJSONArray("neighborZids"))) {
                    links(call, "pendingInvite", me).remove(other);
                    links(call, "sentInvite", other).remove(me);
                }
                return toArray(neighborsOf(call, me));
            case "neighbors.remove":
                for (String other : toSet(a.getJSONArray("neighborZids"))) {
                    links(call, "neighbor", me).remove(other);
                    links(call, "neighbor", other).remove(me);
                }
                return toArray(neighborsOf(call, me));
            case "neighbors.get": {
                String kind = a.optString("state", "neighbor");
                if (a.optBoolean("withTimestamp")) {
                    JSONObject out = new JSONObject();
                    for (Map.Entry<String, Long> link : new ArrayList<>(links(call, kind, me).entrySet())) {
                        out.put(link.getKey(), link.getValue());
                    }
                    return out;
                }
                return toArray(new ArrayList<>(links(call, kind, me).keySet()));
            }
            case "neighbors.areNeighbors":
                return linked(call, me, a.getString("neighborZid"), a.optBoolean("includePending"));
            case "neighbors.getMutualNeighbors": {
                Set<String> mutual = neighborsOf(call, me);
                mutual.retainAll(neighborsOf(call, a.getString("neighborZid")));
                return toArray(mutual);
            }
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    private static boolean linked(Call call, String me, String other, boolean includePending) {
        return links(call, "neighbor", me).containsKey(other) || (includePending
                && (links(call, "pendingInvite", me).containsKey(other) || links(call, "sentInvite", me).containsKey(other)));
    }

    // ---------------------------------------------------------------- friends.* (v1.2)

    private static Object friends(Call call) throws Exception {
        String me = call.zidOrArg();
        JSONObject a = call.args;
        String snid = a.optString("snid", call.snid);
        Set<String> friends = neighborsOf(call, me);
        switch (call.method) {
            case "friends.getList":
                return userList(snid, friends, null);
            case "friends.areFriends":
                return linked(call, me, a.getString("friendZid"), a.optBoolean("includePending"));
            case "friends.getMutualFriends":
                friends.retainAll(neighborsOf(call, a.getString("friendZid")));
                return userList(snid, friends, null);
            case "friends.getActiveFriends":
                friends.removeIf(friend -> !usesApp(call, friend, call.appId));
                return userList(snid, friends, null);
            case "friends.getNonNeighborFriends": {
                // Friends here are neighbors; the users with an invite either way are the others.
                Set<String> invited = new LinkedHashSet<>(links(call, "pendingInvite", me).keySet());
                invited.addAll(links(call, "sentInvite", me).keySet());
                return userList(snid, invited, null);
            }
            case "friends.getActiveFriendsOfFriends": {
                Set<String> out = new LinkedHashSet<>();
                for (String friend : friends) {
                    for (String fof : neighborsOf(call, friend)) {
                        Set<String> mutual = neighborsOf(call, fof);
                        mutual.retainAll(friends);
                        if (!fof.equals(me) && usesApp(call, fof, call.appId)
                                && !(a.optBoolean("filterFriends") && friends.contains(fof))
                                && !(a.optBoolean("filterNeighbors") && friends.contains(fof))
                                && mutual.size() >= a.optInt("mutualFriendsThreshold", 0)
                                && out.size() < a.getInt("limit")) {
                            out.add(fof);
                        }
                    }
                }
                return userList(snid, out, null);
            }
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    /** {"list":[{"zid":..,"snUid":"<snid>:<zid>"}...]}, keeping only the given fields when any. */
    private static JSONObject userList(String snid, Iterable<String> zids, JSONArray fields) throws JSONException {
        JSONArray list = new JSONArray();
        for (String zid : zids) {
            list.put(user(snid, zid, fields));
        }
        return new JSONObject().put("list", list);
    }

    private static JSONObject user(String snid, String zid, JSONArray fields) throws JSONException {
        JSONObject user = new JSONObject().put("zid", zid).put("snUid", snid + ":" + zid);
        if (fields == null) {
            return user;
        }
        JSONObject picked = new JSONObject();
        for (int i = 0; i < fields.length(); i++) {
            picked.putOpt(fields.getString(i), user.opt(fields.getString(i)));
        }
        return picked;
    }

    // ---------------------------------------------------------------- externalSn.* (v1.2)

    private static Object externalSn(Call call) throws Exception {
        JSONObject a = call.args;
        String snid = a.optString("snId", call.snid);
        JSONArray fields = a.optJSONArray("fields");
        if (call.method.equals("externalSn.getUserInfoList")) {
            JSONArray users = new JSONArray();
            for (String zid : toSet(a.getJSONArray("zids"))) {
                users.put(user(snid, zid, fields));
            }
            return users;
        }
        String zid = a.getString("zid");
        List<String> friends = new ArrayList<>(neighborsOf(call, zid));
        switch (call.method) {
            case "externalSn.getFriendList":
                break;
            case "externalSn.getAppUsingFriendList":
                friends.removeIf(friend -> !usesApp(call, friend, call.appId));
                break;
            case "externalSn.getNonAppUsingFriendList":
                friends.removeIf(friend -> usesApp(call, friend, call.appId));
                break;
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
        if (a.has("limit") && a.has("offset")) {
            int offset = Math.min(Integer.parseInt(a.getString("offset")), friends.size());
            int end = Math.min(offset + Integer.parseInt(a.getString("limit")), friends.size());
            friends = friends.subList(offset, end);
        }
        return userList(snid, friends, fields);
    }

    // ---------------------------------------------------------------- Match.* (v1.1)

    private static Object match(Call call) throws Exception {
        Map<String, Object> state = call.state();
        JSONObject a = call.args;
        String zid = a.getString("zid");
        String appId = a.getString("appId");
        switch (call.method) {
            case "Match.setOptedIn":
                state.put("optedIn:" + appId + ":" + zid, a.getBoolean("optedIn"));
                return new JSONObject().put("zid", zid).put("optedIn", a.getBoolean("optedIn"));
            case "Match.isOptedIn":
                return new JSONArray().put(Boolean.TRUE.equals(state.get("optedIn:" + appId + ":" + zid)));
            case "Match.recommendFriends": {
                // Opted-in users of the app who are not the user or already linked to them; a
                // non-zero minValue/maxValue bounds their numeric userAttr in UserData.
                String prefix = "optedIn:" + appId + ":";
                JSONArray out = new JSONArray();
                for (Map.Entry<String, Object> e : new ArrayList<>(state.entrySet())) {
                    String other = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
                    if (other == null || !Boolean.TRUE.equals(e.getValue()) || other.equals(zid)
                            || linked(call, zid, other, true) || out.length() >= a.getInt("numFriends")) {
                        continue;
                    }
                    JSONObject record = record(call.area.state("UserData."), other, appId, false);
                    double value = record == null ? 0 : record.optDouble(a.getString("userAttr"), 0);
                    if ((a.has("minValue") && value < a.getInt("minValue"))
                            || (a.has("maxValue") && value > a.getInt("maxValue"))) {
                        continue;
                    }
                    out.put(other);
                }
                return out;
            }
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    // ---------------------------------------------------------------- Experiment.* (v1.2)

    /**
     * An experiment starts when its first player is logged (logAndGet); players get the variants
     * 1 and 2 in turn, and get answers the variant logged (0 for a player never logged).
     */
    @SuppressWarnings("unchecked")
    private static Object experiment(Call call) throws Exception {
        Map<String, Object> state = call.state();
        JSONObject a = call.args;
        String name = a.getString("experimentName");
        String zid = a.optString("zid", call.zid);
        Map<String, Object> expt;
        synchronized (state) {
            expt = (Map<String, Object>) state.get("expt:" + name);
            if (expt == null && call.method.equals("Experiment.logAndGet")) {
                expt = Collections.synchronizedMap(new LinkedHashMap<>());
                expt.put("start", String.valueOf(System.currentTimeMillis() / 1000));
                state.put("expt:" + name, expt);
            }
        }
        switch (call.method) {
            case "Experiment.exists":
                return new JSONArray().put(expt != null);
            case "Experiment.logAndGet": {
                synchronized (expt) {
                    Object variant = expt.get("variant:" + zid);
                    if (variant == null) {
                        int players = (int) expt.keySet().stream().filter(k -> k.startsWith("variant:")).count();
                        variant = players % 2 + 1;
                        expt.put("variant:" + zid, variant);
                    }
                    return new JSONArray().put(String.valueOf(variant));
                }
            }
            case "Experiment.get":
                return new JSONArray().put(String.valueOf(expt == null ? 0 : expt.getOrDefault("variant:" + zid, 0)));
            case "Experiment.logGoal":
                if (expt == null || !expt.containsKey("variant:" + zid)) {
                    return new JSONArray().put(false);
                }
                expt.put("goal:" + zid + ":" + a.getString("goal"), a.optString("value", ""));
                return new JSONArray().put(true);
            case "Experiment.getDate": {
                Object date = expt == null ? null : expt.get(a.optString("type"));
                return date == null ? null : new JSONArray().put(date);
            }
            case "Experiment.getMetadata":
                // No call sets metadata.
                return null;
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    // ---------------------------------------------------------------- pushNotification.* (v1.2)

    @SuppressWarnings("unchecked")
    private static Object pushNotification(Call call) throws Exception {
        Map<String, Object> state = call.state();
        JSONObject a = call.args;
        String zid = a.optString("zid", call.zid);
        List<JSONObject> contacts;
        synchronized (state) {
            contacts = (List<JSONObject>) state.computeIfAbsent("contacts:" + zid,
                    k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
        }
        switch (call.method) {
            case "pushNotification.addToContactList": {
                JSONObject contact = a.getJSONObject("contact");
                String token = contact.getString("token");
                contacts.removeIf(c -> token.equals(c.optString("token")));
                contacts.add(contact);
                return true;
            }
            case "pushNotification.getContactList": {
                // "game" keeps the contacts of the calling app; "primary" and "all" keep every one.
                String filter = a.optString("filter", "all");
                JSONArray out = new JSONArray();
                for (JSONObject c : new ArrayList<>(contacts)) {
                    if (!filter.equals("game") || c.optString("appId").equals(call.appId)) {
                        out.put(c);
                    }
                }
                return new JSONObject().put("contacts", out);
            }
            case "pushNotification.removeFromContactList": {
                String token = a.getJSONObject("contact").getString("token");
                return contacts.removeIf(c -> token.equals(c.optString("token")));
            }
            case "pushNotification.setUserLevelPermission":
            case "pushNotification.setAppLevelPermission": {
                String level = call.method.endsWith("UserLevelPermission") ? "user" : "app";
                state.put(level + ":" + zid + ":" + a.getString("group"), a.getString("permission"));
                return true;
            }
            case "pushNotification.setMessageLevelPermission":
                state.put("message:" + zid + ":" + a.getString("messageType"), a.getString("permission"));
                return new JSONObject().put(a.getString("messageType"), a.getString("permission"));
            case "pushNotification.getPermissionList": {
                // Unset permissions are on; global is off only when the app is off for both groups.
                String marketing = (String) state.getOrDefault("user:" + zid + ":marketing", "on");
                String transactional = (String) state.getOrDefault("user:" + zid + ":transactional", "on");
                boolean appOff = "off".equals(state.get("app:" + zid + ":marketing"))
                        && "off".equals(state.get("app:" + zid + ":transactional"));
                return new JSONObject().put("globalPermission", appOff ? "off" : "on")
                        .put("transactional", transactional).put("marketing", marketing);
            }
            case "pushNotification.send": {
                String messageId = "msg" + nextId(state);
                JSONObject message = new JSONObject().put("messageId", messageId)
                        .put("messageType", a.getString("messageType")).put("sender", a.getJSONObject("sender"))
                        .put("receiver", a.getJSONObject("receiver")).put("messageBody", a.opt("messageBody"));
                state.put("message:" + messageId, message);
                return new JSONObject().put("messageId", messageId);
            }
            case "pushNotification.get":
            case "pushNotification.remove": {
                String key = "message:" + a.getString("messageId");
                JSONObject message = (JSONObject) state.get(key);
                if (message == null || !(zid.equals(message.getJSONObject("receiver").optString("zid"))
                        || zid.equals(message.getJSONObject("sender").optString("zid")))) {
                    return null;
                }
                if (call.method.endsWith("remove")) {
                    state.remove(key);
                    return null;
                }
                return message;
            }
            default:
                throw new CallError(404, "core.methodNotFound: " + call.method);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static synchronized long nextId(Map<String, Object> state) {
        long id = (Long) state.getOrDefault("nextId", 1L);
        state.put("nextId", id + 1);
        return id;
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    private static JSONArray toArray(Iterable<String> values) {
        JSONArray out = new JSONArray();
        for (String value : values) {
            out.put(value);
        }
        return out;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
