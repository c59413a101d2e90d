package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the account side of the SDK's server (a game's server, not rebuilt), in memory:
 * accounts and their logins, the codes the email and password screens ask for, each account's
 * mails and support questions. Codes go to an outbox (sentCode) instead of a mail server; mails
 * and questions come in through addMail / addQuestion / reply, as the support staff's tools would.
 */
public class AccountEndpoints {
    /** Field names are the keys of the login reply. */
    private static class Account {
        String uid;
        String token;
        String name;
        String account;
        String pwd;
        String email = "";
        String bind_status = "0";
        String account_status = "1";
    }

    private static class Mail {
        int id;
        String title;
        String times;
        int status;
        transient String uid;
        transient String content;
        transient boolean hidden;
    }

    private static class Question {
        int id;
        String title_type;
        String title;
        String role_name;
        String server_name;
        String description;
        int status;
        String reply = "";
        String pic1 = "";
        String pic2 = "";
        String pic3 = "";
        transient String uid;
    }

    private final SdkServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> oneKeyAccounts = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final Random random = new Random();
    private int lastId;

    public AccountEndpoints(SdkServer server) {
        this.server = server;
        on("doRegister", this::register);
        on("doLoginServer", this::login);
        on("OnekeyLoginServer", this::oneKeyLogin);
        on("FacebookBack", p -> thirdPartyLogin("fb_", p));
        on("GoogleBack", p -> thirdPartyLogin("gg_", p));
        on("losePwdDoChange", this::changePwd);
        on("AppLosePwdEmail_YZM", this::sendResetCode);
        on("AppResetPwd", this::resetPwd);
        onSession("EmailState", this::emailState);
        onSession("BingDingEmailCode", this::sendBindCode);
        onSession("BingDingEmail_YZM", this::bindEmail);
        onSession("customerMsgList", this::mailList);
        onSession("customerMsgContent", this::mailContent);
        onSession("customerMsgHide", this::hideMail);
        onSession("customerQuestionContent", this::question);
    }

    /** An endpoint for the account whose uid and token the request holds. */
    private interface SessionEndpoint {
        JsonObject answer(Account account, Map<String, String> params);
    }

    private void on(String action, SdkServer.Endpoint endpoint) {
        server.on(action, p -> {
            synchronized (this) {
                return endpoint.answer(p);
            }
        });
    }

    private void onSession(String action, SessionEndpoint endpoint) {
        on(action, p -> {
            for (Account account : accounts.values()) {
                if (account.uid.equals(p.get("uid")) && account.token.equals(p.get("token"))) {
                    return endpoint.answer(account, p);
                }
            }
            return SdkServer.fail("please log in again");
        });
    }

    /** {account, pwd}: a new account, logged in. */
    public synchronized JsonObject register(Map<String, String> p) {
        if (empty(p.get("account")) || empty(p.get("pwd"))) {
            return SdkServer.fail("account and password are required");
        }
        if (accounts.containsKey(p.get("account"))) {
            return SdkServer.fail("this account already exists");
        }
        return loginReply(create(p.get("account"), p.get("pwd"), p.get("account")), false);
    }

    /** The code last mailed to this address, or null. */
    public synchronized String sentCode(String email) {
        return outbox.get(email);
    }

    /** A mail from support to the account; title and content are HTML. */
    public synchronized void addMail(String account, String title, String content) {
        Mail mail = new Mail();
        mail.id = ++lastId;
        mail.uid = accounts.get(account).uid;
        mail.title = encode(title);
        mail.content = encode(content);
        mail.times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mails.add(mail);
    }

    /**
     * A question of the account as the player filled it in (fields: title_type 1 game, 2 pay,
     * 3 account; title, description, role_name, server_name), with its pictures; returns its id.
     */
    public synchronized int addQuestion(String account, Map<String, String> fields, byte[]... pictures) {
        Question question = new Question();
        question.id = ++lastId;
        question.uid = accounts.get(account).uid;
        question.title_type = fields.get("title_type");
        question.title = encode(fields.get("title"));
        question.description = encode(fields.get("description"));
        question.role_name = encode(fields.get("role_name"));
        question.server_name = encode(fields.get("server_name"));
        String[] paths = new String[3];
        for (int i = 0; i < pictures.length; i++) {
            paths[i] = "/upload/question/" + question.id + "_" + (i + 1) + ".png";
            server.file(paths[i], pictures[i]);
        }
        question.pic1 = paths[0] == null ? "" : paths[0];
        question.pic2 = paths[1] == null ? "" : paths[1];
        question.pic3 = paths[2] == null ? "" : paths[2];
        questions.add(question);
        return question.id;
    }

    /** Support's answer (HTML) to a question: it becomes status 2, replied. */
    public synchronized void reply(int questionId, String reply) {
        for (Question question : questions) {
            if (question.id == questionId) {
                question.reply = encode(reply);
                question.status = 2;
            }
        }
    }

    private JsonObject login(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null || account.pwd.isEmpty() || !account.pwd.equals(p.get("pwd"))) {
            return SdkServer.fail("wrong account or password");
        }
        return loginReply(account, false);
    }

    /** The one-key account of the device (mobile_imei), made on its first call, with its password. */
    private JsonObject oneKeyLogin(Map<String, String> p) {
        String device = p.getOrDefault("mobile_imei", "");
        Account account = accounts.get(oneKeyAccounts.get(device));
        if (account == null) {
            String name = "guest" + (lastId + 1);
            account = create(name, newCode(), name);
            oneKeyAccounts.put(device, account.account);
        }
        return loginReply(account, true);
    }

    /**
     * {uid, name, email} as the platform's login module gave them: that user's account, made on
     * the first call; it has no password, so it logs in only this way.
     */
    private JsonObject thirdPartyLogin(String prefix, Map<String, String> p) {
        if (empty(p.get("uid"))) {
            return SdkServer.fail("no third-party user");
        }
        Account account = accounts.get(prefix + p.get("uid"));
        if (account == null) {
            account = create(prefix + p.get("uid"), "", p.getOrDefault("name", ""));
            account.email = p.getOrDefault("email", "");
            account.account_status = "0";
        }
        return loginReply(account, false);
    }

    /** {account, pwd, new_pwd, re_pwd} */
    private JsonObject changePwd(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null || account.pwd.isEmpty() || !account.pwd.equals(p.get("pwd"))) {
            return SdkServer.fail("wrong password");
        }
        if (empty(p.get("new_pwd")) || !p.get("new_pwd").equals(p.get("re_pwd"))) {
            return SdkServer.fail("the new password is empty or differs from its repeat");
        }
        account.pwd = p.get("new_pwd");
        return SdkServer.ok(new JsonObject());
    }

    /** {account}: a code to the email bound to it. */
    private JsonObject sendResetCode(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (account == null || !"1".equals(account.bind_status)) {
            return SdkServer.fail("no email is bound to this account");
        }
        outbox.put(account.email, newCode());
        return SdkServer.ok(new JsonObject());
    }

    /** {account, code, pwd} */
    private JsonObject resetPwd(Map<String, String> p) {
        Account account = accounts.get(p.get("account"));
        if (empty(p.get("pwd"))) {
            return SdkServer.fail("the new password is empty");
        }
        if (account == null || !takeCode(account.email, p.get("code"))) {
            return SdkServer.fail("wrong code");
        }
        account.pwd = p.get("pwd");
        return SdkServer.ok(new JsonObject());
    }

    /** {uid, token}: the account's email and whether it is bound. */
    private JsonObject emailState(Account account, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("email", account.email);
        data.addProperty("bind_status", account.bind_status);
        return SdkServer.ok(data);
    }

    /** {uid, token, email}: a code to that address. */
    private JsonObject sendBindCode(Account account, Map<String, String> p) {
        if (!p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+")) {
            return SdkServer.fail("not an email address");
        }
        outbox.put(p.get("email"), newCode());
        return SdkServer.ok(new JsonObject());
    }

    /** {uid, token, email, code}: the email becomes the account's, bound. */
    private JsonObject bindEmail(Account account, Map<String, String> p) {
        if (!takeCode(p.get("email"), p.get("code"))) {
            return SdkServer.fail("wrong code");
        }
        account.email = p.get("email");
        account.bind_status = "1";
        return SdkServer.ok(new JsonObject());
    }

    /** {uid, token}: the account's mails that are not hidden. */
    private JsonObject mailList(Account account, Map<String, String> p) {
        List<Mail> list = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail.uid.equals(account.uid) && !mail.hidden) {
                list.add(mail);
            }
        }
        return SdkServer.ok(list);
    }

    /** {uid, token, id}: the mail's content and time; the mail is read from now on. */
    private JsonObject mailContent(Account account, Map<String, String> p) {
        Mail mail = mail(account, p);
        if (mail == null) {
            return SdkServer.fail("no such mail");
        }
        mail.status = 1;
        JsonObject data = new JsonObject();
        data.addProperty("content", mail.content);
        data.addProperty("times", mail.times);
        return SdkServer.ok(data);
    }

    /** {uid, token, id}: the mail leaves the account's list. */
    private JsonObject hideMail(Account account, Map<String, String> p) {
        Mail mail = mail(account, p);
        if (mail == null) {
            return SdkServer.fail("no such mail");
        }
        mail.hidden = true;
        return SdkServer.ok(new JsonObject());
    }

    /** {uid, token, id}: one of the account's questions. */
    private JsonObject question(Account account, Map<String, String> p) {
        for (Question question : questions) {
            if (question.uid.equals(account.uid) && String.valueOf(question.id).equals(p.get("id"))) {
                return SdkServer.ok(question);
            }
        }
        return SdkServer.fail("no such question");
    }

    private Account create(String name, String pwd, String displayName) {
        Account account = new Account();
        account.uid = String.valueOf(++lastId);
        account.account = name;
        account.pwd = pwd;
        account.name = displayName;
        accounts.put(name, account);
        return account;
    }

    /** A new token for the account, and its login data (with its password when withPwd). */
    private JsonObject loginReply(Account account, boolean withPwd) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new Gson().toJsonTree(account).getAsJsonObject();
        if (!withPwd) {
            data.remove("pwd");
        }
        return SdkServer.ok(data);
    }

    /** Whether the code is the one last mailed to the address; a code serves once. */
    private boolean takeCode(String email, String code) {
        if (empty(code) || !code.equals(outbox.get(email))) {
            return false;
        }
        outbox.remove(email);
        return true;
    }

    private Mail mail(Account account, Map<String, String> p) {
        for (Mail mail : mails) {
            if (mail.uid.equals(account.uid) && !mail.hidden && String.valueOf(mail.id).equals(p.get("id"))) {
                return mail;
            }
        }
        return null;
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String encode(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
