// Replacement for the app's backend: the in-memory store and the acti/*.json endpoints, seeded from stubs/server/data.
package com.evtetix.duoya.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Backend {
    interface Handler {
        JSONObject call(Map<String, String> p, Map<String, List<String>> files);
    }

    final Map<String, Handler> api = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>(), reports = new ArrayList<>();
    private final String host;
    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> posts = new ArrayList<>(), floors = new ArrayList<>();
    /** Relations as "a|b": a follows b, a blacklisted b, a joined topic b, a favourited post/article b, a praised story b. */
    private final Set<String> follows = new LinkedHashSet<>(), blacks = new LinkedHashSet<>(), members = new LinkedHashSet<>(),
            postFavs = new LinkedHashSet<>(), articleFavs = new LinkedHashSet<>(), praises = new HashSet<>(), verified = new HashSet<>();
    /** "user|ssiCode" -> susType. */
    private final Map<String, String> storyLib = new LinkedHashMap<>();
    private final Map<String, String> bigPics = new HashMap<>();
    /** user -> {last sign-in day, streak}. */
    private final Map<String, String[]> signIns = new HashMap<>();
    private final Random random = new Random();
    private int seq = 10000;

    Backend(String host, File data) throws IOException {
        this.host = host;
        seed = JSON.parseObject(new String(Files.readAllBytes(new File(data, "seed.json").toPath()), StandardCharsets.UTF_8).replace("{HOST}", host));
        for (JSONObject s : list("users")) {
            JSONObject u = newUser(s.getString("suiUsername"), s.getString("suiPassword"), s.getString("suiNickname"), null);
            u.putAll(s);
            u.put("suiBabyBirthday", date(s.getString("suiBabyBirthday")));
        }
        for (JSONObject t : list("storyTypes")) t.putIfAbsent("sstCode", "" + t.getIntValue("sstId"));
        for (JSONObject s : list("stories")) {
            for (String k : new String[]{"ssiPlayNum", "ssiFavoritesNum", "ssiDownloadNum", "ssiShareNum", "ssiCommentNum"}) s.putIfAbsent(k, 0);
            s.putIfAbsent("ssiAuditUser", s.get("ssiUser"));
        }
        for (JSONObject a : list("articles")) {
            for (String k : new String[]{"sciReadNum", "sciShareNum", "sciFavoritesNum"}) a.putIfAbsent(k, 0);
            a.put("sciShareUrl", "article/" + a.getIntValue("sciId") + ".es");
        }
        routes();
    }

    private void routes() {
        // account
        api.put("login", (p, f) -> {
            JSONObject u = account(p.get("name"));
            return u != null && u.getString("suiPassword").equalsIgnoreCase(s(p, "pwd")) ? o("sysUserInfo", uv(u, null)) : o("msg", "用户名或密码错误");
        });
        api.put("userunique", (p, f) -> o("flag", account(p.get("name")) == null));
        api.put("registerVerification", (p, f) -> account(p.get("userName")) != null ? ok(false, "帐号已存在") : sendCode(p.get("userName")));
        api.put("identifyingPwd", (p, f) -> {
            boolean good = checkCode(p.get("suiUserName"), p.get("identifyingCode"));
            if (good) verified.add(p.get("suiUserName"));
            return ok(good, good ? null : "验证码错误");
        });
        api.put("register", (p, f) -> {
            String name = s(p, "suiUsername");
            if (name.isEmpty() || account(name) != null) return o("msg", "帐号已存在");
            JSONObject u = newUser(name, s(p, "password"), s(p, "nickname"), p.get("suiBabyBirthday"));
            u.put("suiExtend1", p.get("invitationCode"));
            verified.remove(name);
            return o("sysUserInfo", uv(u, null), "msg", "注册成功");
        });
        api.put("retrievePwd", (p, f) -> account(p.get("suiUserName")) == null ? o("msg", "帐号不存在") : sendCode(p.get("suiUserName")));
        api.put("modifyPwd", (p, f) -> {
            JSONObject u = account(p.get("suiUserName"));
            String old = s(p, "oldPwd");
            if (u == null) return ok(false, "帐号不存在");
            if (old.isEmpty() ? !verified.remove(p.get("suiUserName")) : !old.equalsIgnoreCase(u.getString("suiPassword")))
                return ok(false, old.isEmpty() ? "请先验证验证码" : "原密码错误");
            u.put("suiPassword", s(p, "newPwd"));
            return ok(true, "密码修改成功");
        });
        api.put("updateVerification", (p, f) -> {
            boolean taken = account(p.get("accounts")) != null;
            if ("1".equals(p.get("verificationType")) == taken) return ok(false, taken ? "该帐号已被绑定" : "帐号不存在");
            return sendCode(p.get("accounts"));
        });
        api.put("registerValidate", (p, f) -> {
            boolean good = checkCode(p.get("userName"), p.get("registerCode"));
            return ok(good, good ? "验证成功" : "验证码错误");
        });
        api.put("updateName", (p, f) -> {
            JSONObject u = account(p.get("userName"));
            String acc = s(p, "accounts");
            if (u == null) return ok(false, "帐号不存在");
            if (!checkCode(acc, p.get("registerCode"))) return o("flag", false, "msg", "验证码错误", "sysUserInfo", uv(u, null));
            if (account(acc) != null && account(acc) != u) return o("flag", false, "msg", "该帐号已被绑定", "sysUserInfo", uv(u, null));
            bind(u, acc);
            u.put("suiUsername", acc);
            return o("flag", true, "msg", "绑定成功", "sysUserInfo", uv(u, null));
        });
        // profile, sign-in, feedback
        api.put("information", (p, f) -> withUser(p.get("suiCode"), u -> {
            putIf(u, "suiNickname", p.get("suiNickname"));
            putIf(u, "suiBabySex", p.get("suiBabySex"));
            if (date(p.get("suiBabyBirthday")) != null) u.put("suiBabyBirthday", date(p.get("suiBabyBirthday")));
            for (String k : new String[]{"suiProvince", "suiCity", "suiAddress"}) putIf(u, k, p.get(k));
            putIf(u, "suiDistrict", p.get("suiDistrict "));
            u.put("suiCurrAddress", p.get("suiCurrAddress"));
            u.put("suiDescription", p.get("suiDescription"));
        }));
        api.put("headPhoto", (p, f) -> withUser(p.get("suiCode"), u -> {
            if (f.containsKey("image")) {
                u.put("suiHead", f.get("image").get(0));
                u.put("suiMinHead", f.get("image").get(0));
            }
        }));
        api.put("location", (p, f) -> withUser(p.get("suiCode"), u -> {
            String[][] keys = {{"province", "suiProvince"}, {"city", "suiCity"}, {"district", "suiDistrict"}, {"address", "suiAddress"}};
            for (String[] k : keys) putIf(u, k[1], p.get(k[0]));
            Double x = num(p.get("suiX")), y = num(p.get("suiY"));
            if (x != null && y != null) {
                u.put("suiX", x);
                u.put("suiY", y);
            }
        }));
        api.put("personalInfo", (p, f) -> {
            JSONObject u = byImName(p.get("imName"));
            return u == null ? o("msg", "用户不存在") : o("sysUserInfo", uv(u, p.get("userCode")));
        });
        api.put("personalFile", (p, f) -> {
            JSONObject owner = users.containsKey(p.get("userCode")) ? users.get(p.get("userCode")) : byImName(p.get("imName"));
            String code = owner == null ? "" : owner.getString("suiCode"), me = p.get("myUserCode"), type = s(p, "communityType");
            if ("4".equals(type))
                return o("sysCommunitySubjects", pageObj(newest(posts, x -> code.equals(x.getString("scsUserCode"))).stream().map(x -> postView(x, me)).collect(Collectors.toList()), p));
            JSONObject page = pageObj(newest(floors, x -> code.equals(x.getString("ssrUserCode")) && type.equals(x.getString("scsResourceType"))).stream()
                    .map(x -> floorView(x, true)).collect(Collectors.toList()), p);
            return o("sysSubjectReplies", page, "SysSubjectReplys", o("content", new JSONArray(), "totalPages", page.get("totalPages")));
        });
        api.put("findIndexPohoto", (p, f) -> bigPic(p.get("suiCode")));
        api.put("indexPohoto", (p, f) -> {
            if (f.containsKey("image") && users.containsKey(p.get("suiCode"))) bigPics.put(p.get("suiCode"), f.get("image").get(0));
            return bigPic(p.get("suiCode"));
        });
        api.put("signInCheck", (p, f) -> o("flag", signIns.containsKey(p.get("userCode")) && today().equals(signIns.get(p.get("userCode"))[0])));
        api.put("signIn", (p, f) -> withUser(p.get("userCode"), u -> {
            String[] last = signIns.get(u.getString("suiCode"));
            if (last != null && today().equals(last[0])) return;
            int streak = last != null && LocalDate.now().minusDays(1).toString().equals(last[0]) ? Integer.parseInt(last[1]) + 1 : 1;
            signIns.put(u.getString("suiCode"), new String[]{today(), "" + streak});
            u.put("suiDuobi", u.getIntValue("suiDuobi") + 5);
        }));
        api.put("getSignIn", (p, f) -> {
            String[] last = signIns.get(p.get("userCode"));
            boolean alive = last != null && !LocalDate.parse(last[0]).isBefore(LocalDate.now().minusDays(1));
            return o("sysUserSignin", o("susUser", p.get("userCode"), "susCount", alive ? Integer.parseInt(last[1]) : 0, "susDate", alive ? last[0] : null));
        });
        api.put("feedback", (p, f) -> {
            feedback.add(o("saiUserName", p.get("saiUserName"), "sufContent", p.get("sufContent"), "sufDate", System.currentTimeMillis()));
            return ok(true, null);
        });
        // relations
        api.put("followInterest", (p, f) -> {
            String me = s(p, "sffFollowCode"), him = s(p, "sffFansCode");
            if (!users.containsKey(me) || !users.containsKey(him) || me.equals(him)) return ok(false, "用户不存在");
            if (blacks.contains(me + "|" + him)) return ok(false, "您已将对方加入黑名单");
            if (blacks.contains(him + "|" + me)) return ok(false, "对方已将您加入黑名单");
            follows.add(me + "|" + him);
            return ok(true, "关注成功");
        });
        api.put("cancelInterest", (p, f) -> ok(follows.remove(p.get("sffFollowCode") + "|" + p.get("sffFansCode")), null));
        api.put("followfans", (p, f) -> {
            String c = p.get("suiUserCode");
            return users(related(follows, c, "2".equals(p.get("selectType"))), c, p);
        });
        api.put("followfansCount", (p, f) -> o("sffFollows", related(follows, p.get("suiUserCode"), false).size(), "fanses", related(follows, p.get("suiUserCode"), true).size()));
        api.put("blackUser", (p, f) -> {
            String me = s(p, "suiUserCode"), him = s(p, "blackUserCode");
            if (!users.containsKey(him) || me.equals(him)) return ok(false, "用户不存在");
            blacks.add(me + "|" + him);
            follows.remove(me + "|" + him);
            return ok(true, null);
        });
        api.put("deleteBlack", (p, f) -> ok(blacks.remove(p.get("suiUserCode") + "|" + p.get("blackUserCode")), null));
        api.put("blackList", (p, f) -> users(related(blacks, p.get("suiUserCode"), false), p.get("suiUserCode"), p));
        api.put("peopleNearby", (p, f) -> {
            String me = p.get("suiCode");
            Double x = num(p.get("suiX")), y = num(p.get("suiY"));
            if (x == null || y == null) return users(new ArrayList<>(), me, p);
            List<JSONObject> near = users.values().stream().filter(u -> !u.getString("suiCode").equals(me) && u.get("suiX") != null)
                    .map(u -> {
                        JSONObject v = uv(u, me);
                        v.put("suiExtend2", "" + Math.round(distance(x, y, u.getDoubleValue("suiX"), u.getDoubleValue("suiY"))));
                        return v;
                    }).sorted(Comparator.comparingLong(v -> Long.parseLong(v.getString("suiExtend2")))).collect(Collectors.toList());
            return o("sysUserInfos", page(near, p), "pageCount", pages(near, p));
        });
        api.put("getInvitation", (p, f) -> users(users.values().stream().filter(u -> s(p, "imName").equals(u.getString("suiExtend1")))
                .collect(Collectors.toList()), byImName(p.get("imName")) == null ? null : byImName(p.get("imName")).getString("suiCode"), p));
        api.put("accusation", (p, f) -> {
            reports.add(o("saiDeviceNo", p.get("saiDeviceNo"), "saiResourceCode", p.get("saiResourceCode"), "saiResourceType", p.get("saiResourceType"), "saiDate", System.currentTimeMillis()));
            return ok(true, "举报成功");
        });
        // community
        api.put("communityClass", (p, f) -> o("sysCommunityClasses", list("classes")));
        api.put("communityTopic", (p, f) -> {
            JSONObject c = find(list("classes"), x -> x.getString("sccCode").equals(p.get("sccCode")));
            return o("sysCommunityTopics", list("topics").stream().filter(t -> c != null && t.getIntValue("sctSccId") == c.getIntValue("sccId"))
                    .map(t -> topicView(t, p.get("userCode"))).collect(Collectors.toList()));
        });
        api.put("attention", (p, f) -> {
            JSONObject t = find(list("topics"), x -> ("" + x.getIntValue("sctId")).equals(p.get("sauCommunityTopId")));
            if (t == null || !users.containsKey(p.get("sauUserCode"))) return o("isCancel", "0".equals(p.get("isCancel")) ? 0 : 1);
            String key = p.get("sauUserCode") + "|" + t.getString("sctCode");
            if ("0".equals(p.get("isCancel"))) members.add(key);
            else members.remove(key);
            return o("isCancel", members.contains(key) ? 1 : 0);
        });
        api.put("subjectLists", (p, f) -> {
            List<JSONObject> l = newest(posts, x -> x.getString("scsSctCode").equals(p.get("sctCode")) && (!"2".equals(p.get("findType")) || x.getIntValue("scsEssence") == 1));
            if ("1".equals(p.get("findType"))) l.sort(Comparator.comparingInt(x -> -x.getIntValue("scsReplyNum")));
            List<JSONObject> v = l.stream().map(x -> postView(x, p.get("userCode"))).collect(Collectors.toList());
            return o("sysCommunitySubjectsneibu", o("content", new JSONArray(), "totalPages", 0), "sysCommunitySubjectszhengc", pageObj(v, p));
        });
        api.put("subject", (p, f) -> {
            JSONObject u = users.get(p.get("scsUserCode"));
            if (u == null || s(p, "scsTitle").isEmpty()) return ok(false, "发贴失败");
            int id = ++seq;
            JSONObject post = o("scsId", id, "scsCode", "scs" + id, "scsSccCode", p.get("scsSccCode"), "scsSctCode", s(p, "scsSctCode"), "scsReplyNum", 0,
                    "scsEssence", 0, "scsStatus", 1, "scsUserCode", u.get("suiCode"), "scsTitle", p.get("scsTitle"), "scsDate", System.currentTimeMillis(),
                    "scsDescription", p.get("scsDescription"), "scsResourceType", type(p), "scsResourceAddr", media(p, f), "scsCityLocation", p.get("scsCityLocation"),
                    "scsResourceName", p.get("scsResourceName"), "scsShareUrl", "subject/scs" + id + ".es");
            posts.add(post);
            floors.add(floor(p, f, post, u, p.get("scsDescription"), 0, 1, null));
            return ok(true, "发贴成功");
        });
        api.put("replyLists", (p, f) -> {
            JSONObject post = postByCode(p.get("scsCode"));
            if (post == null) return o("msg", "帖子不存在");
            List<JSONObject> l = floors.stream().filter(x -> x.getString("ssrScsCode").equals(post.getString("scsCode"))).collect(Collectors.toList());
            JSONObject host = l.remove(0);
            if ("1".equals(p.get("findType"))) l.removeIf(x -> !x.getString("ssrUserCode").equals(post.getString("scsUserCode")));
            if ("1".equals(p.get("orderType"))) Collections.reverse(l);
            return o("sysSubjectReply", floorView(host, true), "sysSubjectReplies", page(l, p).stream().map(x -> floorView(x, true)).collect(Collectors.toList()),
                    "totalPages", pages(l, p));
        });
        api.put("saceReply", (p, f) -> {
            JSONObject post = postByCode(p.get("ssrScsCode")), u = users.get(p.get("ssrUserCode"));
            if (post == null || u == null) return ok(false, "回贴失败");
            int order = (int) floors.stream().filter(x -> x.getString("ssrScsCode").equals(post.getString("scsCode"))).count();
            JSONObject target = s(p, "ssrCode").isEmpty() ? null : floorByCode(p.get("ssrCode"));
            floors.add(floor(p, f, post, u, p.get("ssrContent"), order, u.getString("suiCode").equals(post.getString("scsUserCode")) ? 1 : 0,
                    target == null ? null : target.getString("ssrCode")));
            post.put("scsReplyNum", order);
            return ok(true, "回贴成功");
        });
        api.put("tzFavorite", (p, f) -> {
            JSONObject post = find(posts, x -> ("" + x.getIntValue("scsId")).equals(p.get("scsId")));
            if (post == null || !users.containsKey(p.get("suiCode"))) return ok(false, null);
            String key = p.get("suiCode") + "|" + post.getIntValue("scsId");
            if ("2".equals(p.get("addType"))) postFavs.remove(key);
            else postFavs.add(key);
            return ok(true, null);
        });
        api.put("clickNum", (p, f) -> {
            JSONObject fl = floorByCode(p.get("ssrCode"));
            if (fl != null) fl.put("scsClickNum", fl.getIntValue("scsClickNum") + 1);
            return ok(fl != null, null);
        });
        api.put("relatedMe", (p, f) -> {
            String me = s(p, "userCode");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : newest(floors, x -> !x.getString("ssrUserCode").equals(me))) {
                JSONObject post = postByCode(x.getString("ssrScsCode")), target = floorByCode(x.getString("target")), u = users.get(x.getString("ssrUserCode"));
                if (!me.equals(post.getString("scsUserCode")) && (target == null || !me.equals(target.getString("ssrUserCode")))) continue;
                l.add(o("sctCode", post.get("scsSctCode"), "scsId", "" + post.getIntValue("scsId"), "scsCode", post.get("scsCode"), "postUserCode", post.get("scsUserCode"),
                        "scsTitle", post.get("scsTitle"), "content", x.get("ssrContent"), "scsDate", x.get("scsDate"), "userCode", post.get("scsUserCode"),
                        "nickName", u.get("suiNickname"), "suiHead", u.get("suiHead"), "oderIndex", x.get("scsOrder"), "tzType", x.get("scsResourceType"),
                        "isRelated", postFavs.contains(me + "|" + post.getIntValue("scsId")), "shareUrl", post.get("scsShareUrl")));
            }
            return o("relatedToMeDtos", page(l, p), "pageCount", pages(l, p));
        });
        api.put("favoriteslis", (p, f) -> favPosts("sysCommunitySubjects", s(p, "userCode"), p));
        api.put("myFavorites", (p, f) -> {
            String me = s(p, "suiCode");
            if (!"4".equals(p.get("resourceType"))) return favPosts("sysArticleInfos", me, p);
            List<JSONObject> l = newest(list("articles"), a -> articleFavs.contains(me + "|" + a.getIntValue("sciId")));
            return o("sysArticleInfos", page(l, p).stream().map(a -> articleView(a, me)).collect(Collectors.toList()), "pageCount", pages(l, p));
        });
        // articles
        api.put("intelligentInfo", (p, f) -> {
            boolean first = num(p.get("page"), 1) == 1;
            JSONObject r = new JSONObject(true);
            String[][] blocks = {{"sysArticleInfosticks", "1"}, {"sysArticleInfohots", "2"}, {"sysArticleInfonews", "3"}};
            for (String[] b : blocks) {
                List<JSONObject> l = list("articles").stream().filter(a -> s(p, "intelligentTType").equals(a.getString("sciSacCode")) && b[1].equals(a.getString("sciTxtend4")))
                        .map(a -> articleView(a, p.get("suiCode"))).collect(Collectors.toList());
                r.put(b[0], b[1].equals("3") ? pageObj(l, p) : o("content", first ? l : new JSONArray(), "totalPages", 1));
            }
            return r;
        });
        api.put("addReadNum", (p, f) -> {
            JSONObject a = find(list("articles"), x -> ("" + x.getIntValue("sciId")).equals(p.get("sciId")));
            if (a == null) return ok(false, null);
            String type = s(p, "addType"), key = p.get("suiCode") + "|" + a.getIntValue("sciId");
            if ("1".equals(type)) a.put("sciReadNum", a.getIntValue("sciReadNum") + 1);
            if ("3".equals(type)) a.put("sciShareNum", a.getIntValue("sciShareNum") + 1);
            if ("2".equals(type) && users.containsKey(p.get("suiCode")) && articleFavs.add(key) || "4".equals(type) && articleFavs.remove(key))
                a.put("sciFavoritesNum", a.getIntValue("sciFavoritesNum") + ("2".equals(type) ? 1 : -1));
            return ok(true, null);
        });
        // stories
        api.put("storyType", (p, f) -> {
            JSONArray titles = new JSONArray(), groups = new JSONArray();
            for (int parent = 1; parent <= 2; parent++) {
                if (parent == 1 && "3".equals(p.get("type")) || parent == 2 && "2".equals(p.get("type"))) continue;
                int par = parent;
                titles.add(seed.getJSONArray("storyTitles").get(parent - 1));
                groups.add(list("storyTypes").stream().filter(t -> t.getIntValue("sstParent") == par).collect(Collectors.toList()));
            }
            return o("tiltes", titles, "sysStoryTypefls", groups);
        });
        api.put("storyLists", (p, f) -> {
            Set<String> cat = new HashSet<>(Collections.singleton(s(p, "ssiSstCode")));
            for (JSONObject t : list("storyTypes"))
                if (cat.contains(t.getString("sstCode")) || cat.contains("" + t.getIntValue("sstId"))) {
                    cat.add(t.getString("sstCode"));
                    cat.add("" + t.getIntValue("sstId"));
                }
            return stories(x -> cat.contains(x.getString("ssiSstCode")) || cat.contains(x.getString("ssiParentCode")), p.get("ssiUserCode"), p);
        });
        api.put("findStoryLib", (p, f) -> {
            String me = s(p, "susUserCode");
            List<JSONObject> l = list("stories").stream().filter(x -> s(p, "susType").equals(storyLib.get(me + "|" + x.getString("ssiCode"))))
                    .map(x -> storyView(x, me)).collect(Collectors.toList());
            return o("sysStoryInfos", page(l, p), "pageCount", pages(l, p));
        });
        api.put("findStory", (p, f) -> {
            String key = s(p, "select_value"), type = s(p, "select_type");
            return stories(x -> (x.getString("ssiName").contains(key) || s(x, "ssiUser").contains(key))
                    && ("2".equals(type) ? "1" : "3".equals(type) ? "2" : x.getString("ssiParentCode")).equals(x.getString("ssiParentCode")), p.get("userCode"), p);
        });
        api.put("praiseStory", (p, f) -> {
            JSONObject x = find(list("stories"), y -> ("" + y.getIntValue("ssiId")).equals(p.get("suiResourceCode")));
            boolean first = x != null && users.containsKey(p.get("sufSuiCode")) && praises.add(p.get("sufSuiCode") + "|" + p.get("suiResourceCode"));
            if (first) x.put("ssiFavoritesNum", x.getIntValue("ssiFavoritesNum") + 1);
            return ok(first, null);
        });
        api.put("saveStoryLib", (p, f) -> {
            boolean good = users.containsKey(p.get("susUserCode")) && find(list("stories"), x -> x.getString("ssiCode").equals(p.get("susStoryCode"))) != null;
            if (good) storyLib.put(p.get("susUserCode") + "|" + p.get("susStoryCode"), s(p, "susType"));
            return ok(good, null);
        });
        // misc
        api.put("download", (p, f) -> o("sysBannerAds", list("banners").stream().filter(b -> ("" + b.getIntValue("sbaLocation")).equals(p.get("location"))).collect(Collectors.toList())));
        api.put("sysmessages", (p, f) -> o("sysMessageInfos", list("messages")));
        api.put("getVersionCode", (p, f) -> o("versionCode", Integer.parseInt(seed.getJSONObject("version").getString("scvVersionCode"))));
        api.put("getVersionInfo", (p, f) -> o("sysClientVersion", seed.getJSONObject("version")));
    }

    /** The plain pages the app opens in a WebView or shares: readMessageInfo/{smiCode}.es, download.es, article/{sciId}.es, subject/{scsCode}.es. */
    String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
        if (path.startsWith("readMessageInfo/")) {
            JSONObject m = find(list("messages"), x -> x.getString("smiCode").equals(name));
            return m == null ? null : html(m.getString("smiTitle"), m.getString("smiSendDate"), m.getString("smiContent"));
        }
        if (path.equals("download.es")) {
            JSONObject v = seed.getJSONObject("version");
            return html("下载", v.getString("scvVersionName"), "<a href=\"" + v.getString("scvWebUrl") + "\">下载安装包</a>");
        }
        if (path.startsWith("article/")) {
            JSONObject a = find(list("articles"), x -> ("" + x.getIntValue("sciId")).equals(name));
            return a == null ? null : html(a.getString("sciTitle"), a.getString("sciUserName"), a.getString("sciContent"));
        }
        JSONObject post = path.startsWith("subject/") ? postByCode(name) : null;
        if (post == null) return null;
        StringBuilder b = new StringBuilder();
        for (JSONObject x : floors)
            if (x.getString("ssrScsCode").equals(name))
                b.append("<p>").append(esc(users.get(x.getString("ssrUserCode")).getString("suiNickname"))).append(": ").append(esc(x.getString("ssrContent"))).append("</p>");
        return html(post.getString("scsTitle"), null, b.toString());
    }

    private static String html(String title, String sub, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
                + (sub == null ? "" : "<p>" + esc(sub) + "</p>") + "<div>" + body + "</div></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    String saveUpload(String fileName, byte[] data) {
        String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        String name = "u" + (++seq) + ext;
        uploads.put(name, data);
        return host + "files/" + name;
    }

    JSONObject user(String account) {
        return account(account) == null ? null : uv(account(account), null);
    }

    // ---- helpers

    private JSONObject newUser(String name, String pwd, String nick, String birthday) {
        int id = ++seq;
        JSONObject u = o("suiId", id, "suiCode", "" + id, "suiImName", id, "suiUsername", name, "suiPassword", pwd, "suiNickname", nick,
                "suiRegDate", System.currentTimeMillis(), "suiBabyBirthday", date(birthday), "suiBabySex", 0, "suiDuobi", 0, "suiStatus", 1, "suiLevel", "1");
        bind(u, name);
        users.put(u.getString("suiCode"), u);
        return u;
    }

    private static void bind(JSONObject u, String account) {
        boolean mail = account.contains("@");
        u.put(mail ? "suiEmail" : "suiPhoneNo", account);
        u.put(mail ? "suiEmailAuth" : "suiPhoneAuth", mail ? "1" : (Object) 1);
        u.put(mail ? "suiEmailDate" : "suiPhoneDate", System.currentTimeMillis());
    }

    private JSONObject account(String name) {
        if (name == null || name.isEmpty()) return null;
        return find(new ArrayList<>(users.values()), u -> name.equals(u.getString("suiUsername")) || name.equals(u.getString("suiPhoneNo")) || name.equals(u.getString("suiEmail")));
    }

    private JSONObject byImName(String imName) {
        return find(new ArrayList<>(users.values()), u -> ("" + u.get("suiImName")).equals(imName));
    }

    private JSONObject sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        // The code is only printed to the console and kept in codes. Nothing is sent to the phone
        // or mail account, so a tester reads it from the server log.
        System.out.println("[stub-server] verification code for " + account + ": " + code);
        return ok(true, "验证码已发送");
    }

    private boolean checkCode(String account, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(account));
    }

    /** Applies a change to the user and returns the full record, or a message if there is no such user. */
    private JSONObject withUser(String code, java.util.function.Consumer<JSONObject> change) {
        JSONObject u = users.get(code);
        if (u == null) return o("msg", "用户不存在");
        change.accept(u);
        return o("sysUserInfo", uv(u, code));
    }

    /** A user record as seen by {@code me}: counts and the follow/blacklist flags. */
    private JSONObject uv(JSONObject u, String me) {
        JSONObject v = u.clone();
        String c = u.getString("suiCode");
        v.put("suiFollowNum", related(follows, c, false).size());
        v.put("suiFansNum", related(follows, c, true).size());
        v.put("suiExtend3", flag(follows.contains(me + "|" + c)));
        v.put("suiExtend4", flag(blacks.contains(me + "|" + c)));
        v.put("suiExtend5", flag(blacks.contains(c + "|" + me)));
        return v;
    }

    /** The other side of each "a|b" relation of {@code code}: the b's, or with {@code reverse} the a's. */
    private List<JSONObject> related(Set<String> rel, String code, boolean reverse) {
        List<JSONObject> l = new ArrayList<>();
        for (String k : rel) {
            String[] ab = k.split("\\|");
            if (ab[reverse ? 1 : 0].equals(code) && users.containsKey(ab[reverse ? 0 : 1])) l.add(users.get(ab[reverse ? 0 : 1]));
        }
        return l;
    }

    private JSONObject users(List<JSONObject> l, String me, Map<String, String> p) {
        return o("sysUserInfos", page(l, p).stream().map(u -> uv(u, me)).collect(Collectors.toList()), "pageCount", pages(l, p));
    }

    private JSONObject bigPic(String code) {
        return o("sysIndexPohoto", o("sipCode", "sip" + code, "sipUserCode", code, "sipFileUrl", bigPics.containsKey(code) ? bigPics.get(code) : host + "files/image.png"));
    }

    private JSONObject topicView(JSONObject t, String me) {
        JSONObject v = t.clone();
        String code = t.getString("sctCode");
        List<JSONObject> in = related(members, code, true);
        v.put("sctExtend1", flag(members.contains(me + "|" + code)));
        v.put("sctUsersNum", in.size());
        v.put("sctCoverUsers", in.stream().map(u -> u.getString("suiHead")).filter(h -> h != null && !h.isEmpty()).limit(5).collect(Collectors.joining(",")));
        v.put("sctSubjectNum", posts.stream().filter(x -> code.equals(x.getString("scsSctCode"))).count());
        v.put("sctReplyNum", floors.stream().filter(x -> code.equals(x.getString("ssrsSctCode")) && x.getIntValue("scsOrder") > 0).count());
        return v;
    }

    private JSONObject postView(JSONObject post, String me) {
        JSONObject v = post.clone(), u = users.get(post.getString("scsUserCode"));
        v.put("scsUserName", u.get("suiNickname"));
        v.put("scsUserHead", u.get("suiHead"));
        v.put("scsExtend5", flag(postFavs.contains(me + "|" + post.getIntValue("scsId"))));
        return v;
    }

    private JSONObject favPosts(String key, String me, Map<String, String> p) {
        List<JSONObject> l = new ArrayList<>();
        for (String k : postFavs)
            if (k.startsWith(me + "|")) l.add(0, find(posts, x -> k.equals(me + "|" + x.getIntValue("scsId"))));
        return o(key, page(l, p).stream().map(x -> postView(x, me)).collect(Collectors.toList()), "pageCount", pages(l, p));
    }

    private JSONObject floor(Map<String, String> p, Map<String, List<String>> f, JSONObject post, JSONObject u, String content, int order, int isHost, String target) {
        int id = ++seq, time = num(p.get("scsResourceTime"), 0);
        return o("ssrId", id, "ssrCode", "ssr" + id, "ssrsSctCode", post.get("scsSctCode"), "ssrScsCode", post.get("scsCode"), "ssrStatus", 1,
                "ssrUserCode", u.get("suiCode"), "ssrContent", content, "scsDate", System.currentTimeMillis(), "scsImageAddr", media(p, f), "scsIsHost", isHost,
                "scsResourceType", type(p), "scsResourceTime", time, "ssrResourceTime", time, "scsOrder", order, "scsResourceName", p.get("scsResourceName"),
                "scsClickNum", 0, "target", target);
    }

    private JSONObject floorView(JSONObject x, boolean nest) {
        JSONObject v = x.clone(), u = users.get(x.getString("ssrUserCode")), target = nest ? floorByCode(x.getString("target")) : null;
        v.remove("target");
        v.put("ssrUserName", u.get("suiNickname"));
        v.put("ssrUserHead", u.get("suiHead"));
        if (target != null) v.put("sysSubjectReply", floorView(target, false));
        return v;
    }

    /** scsResourceType 0 text, 1 images, 2 voice, 3 video. */
    private static int type(Map<String, String> p) {
        int t = num(p.get("scsResourceType"), 0);
        return t < 0 || t > 3 ? 0 : t;
    }

    /** Images: "url1,url2"; voice: the audio URL; video: "coverUrl,videoUrl". */
    private static String media(Map<String, String> p, Map<String, List<String>> f) {
        List<String> img = f.containsKey("image") ? f.get("image") : new ArrayList<>(), res = f.containsKey("resourceFiles") ? f.get("resourceFiles") : new ArrayList<>();
        switch (type(p)) {
            case 1: return String.join(",", img);
            case 2: return res.isEmpty() ? null : res.get(0);
            case 3: return res.isEmpty() ? null : (img.isEmpty() ? "" : img.get(0)) + "," + res.get(0);
            default: return null;
        }
    }

    private JSONObject postByCode(String code) {
        return find(posts, x -> x.getString("scsCode").equals(code));
    }

    private JSONObject floorByCode(String code) {
        return code == null ? null : find(floors, x -> x.getString("ssrCode").equals(code));
    }

    private JSONObject articleView(JSONObject a, String me) {
        JSONObject v = a.clone();
        v.put("sciTxtend5", flag(articleFavs.contains(me + "|" + a.getIntValue("sciId"))));
        return v;
    }

    private JSONObject stories(Predicate<JSONObject> which, String me, Map<String, String> p) {
        return o("sysStoryInfos", pageObj(list("stories").stream().filter(which).map(x -> storyView(x, me)).collect(Collectors.toList()), p));
    }

    private JSONObject storyView(JSONObject x, String me) {
        JSONObject v = x.clone();
        v.put("ssiExtend4", flag(storyLib.containsKey(me + "|" + x.getString("ssiCode"))));
        v.put("ssiExtend5", flag(praises.contains(me + "|" + x.getIntValue("ssiId"))));
        return v;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String key) {
        return (List<JSONObject>) (List<?>) seed.getJSONArray(key);
    }

    private static List<JSONObject> newest(List<JSONObject> l, Predicate<JSONObject> which) {
        List<JSONObject> r = l.stream().filter(which).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    private static JSONObject find(List<JSONObject> l, Predicate<JSONObject> which) {
        return l.stream().filter(which).findFirst().orElse(null);
    }

    /** 1-based page {@code page} of {@code rows} items. */
    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int rows = Math.max(1, num(p.get("rows"), 20)), from = (Math.max(1, num(p.get("page"), 1)) - 1) * rows;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + rows)));
    }

    private static int pages(List<?> l, Map<String, String> p) {
        int rows = Math.max(1, num(p.get("rows"), 20));
        return (l.size() + rows - 1) / rows;
    }

    private static JSONObject pageObj(List<?> l, Map<String, String> p) {
        return o("content", page(l, p), "totalPages", pages(l, p));
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(boolean flag, String msg) {
        return msg == null ? o("flag", flag) : o("flag", flag, "msg", msg);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String s(Map<String, ?> p, String key) {
        return p.get(key) == null ? "" : p.get(key).toString();
    }

    private static void putIf(JSONObject u, String key, String value) {
        if (value != null && !value.isEmpty() && !"null".equals(value)) u.put(key, value);
    }

    private static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Double num(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Lenient "yyyy-M-d" (the date picker does not zero-pad), as epoch milliseconds. */
    private static Long date(String s) {
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(s.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
