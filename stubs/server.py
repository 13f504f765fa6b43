#!/usr/bin/env python3
"""Stand-in server for the hosts that the game shell names (api-one/two/three.example, the master
SDK; redbag.sdk.example; pay.example; error.upload.example). None of them can be reached here.

This is a plain stand-in, not the real servers: login verify and pay orders are sign-in and
billing, answered for the account and amount posted; no payment is ever reported as made.
Every answer is computed from the request. HTTPS on 443 (certificate made by with-server.sh),
HTTP on 80.

/_stub/config?key=value sets what this server holds (the update's version, is_browser, the float
config's flags, whether the privacy protocol is open, which hosts are down); /_stub/log returns
the requests it received.
"""
import hashlib
import hmac
import json
import os
import ssl
import sys
import threading
import time
import uuid
import zlib
import struct
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, quote

SECRET = os.urandom(16)
LOCK = threading.Lock()
CONFIG = {
    "update_version": "1",      # versionCode of the package on offer
    "is_browser": "0",
    "package_size": "300000",
    "float_open": "1",
    "float_version": "",
    "float_limits": "0|0|0",    # amount|seconds since register|pay times
    "privacy_open": "1",
    "down": "",                 # hosts, comma separated, that answer 503 as if out of service
}
LOG = []              # every request: host, path, params
USERS = {}            # username -> first-seen time
BOUND = {}            # wechat_code -> username


def now_text(t):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def package_bytes(name, size):
    """The package's content, the same for every request of one name and size."""
    seed = hashlib.sha256(name.encode()).digest()
    out = bytearray()
    block = seed
    while len(out) < size:
        block = hashlib.sha256(block).digest()
        out += block
    return bytes(out[:size])


def png(size, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("[stub] %s %s\n" % (self.headers.get("Host"), fmt % args))

    def params(self):
        query = urlsplit(self.path).query
        body = b""
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        merged = {}
        for source in (query, body.decode("utf-8", "replace")):
            for k, v in parse_qs(source, keep_blank_values=True).items():
                merged[k] = v[-1]
        return merged

    def reply(self, status, body, ctype="application/json; charset=utf-8", extra=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        host = (self.headers.get("Host") or "").split(":")[0]
        path = urlsplit(self.path).path
        p = self.params()
        if not path.startswith("/_stub/"):
            with LOCK:
                LOG.append({"host": host, "path": path, "method": self.command, "params": p,
                            "range": self.headers.get("Range"),
                            "tls": isinstance(self.connection, ssl.SSLSocket)})
        handler = ROUTES.get(path)
        if not path.startswith("/_stub/") and host in CONFIG["down"].split(","):
            return self.reply(503, {"code": 0, "msg": host + " is out of service"})
        if handler is None and path.startswith("/download/"):
            handler = download
        if handler is None and path.startswith("/icon/"):
            handler = icon
        if handler is None:
            return self.reply(404, {"code": 0, "msg": "no such endpoint: " + path})
        handler(self, host, p)


def stub_config(h, host, p):
    with LOCK:
        CONFIG.update(p)
        if "reset" in p:
            LOG.clear()
        h.reply(200, CONFIG)


def stub_log(h, host, p):
    with LOCK:
        h.reply(200, LOG)


def device_id(h, host, p):
    h.reply(200, {"code": 1, "data": {"unique_id": uuid.uuid4().hex}})


def recorded(h, host, p):
    h.reply(200, {"code": 1, "msg": "ok", "data": {"received": len(p)}})


def login_verify(h, host, p):
    name = p.get("username", "").strip()
    if not name:
        return h.reply(200, {"code": 0, "msg": "账号不能为空"})
    t = int(time.time())
    with LOCK:
        first = name not in USERS
        USERS.setdefault(name, t)
        reg = USERS[name]
    token = hmac.new(SECRET, ("%s:%d" % (name, t)).encode(), hashlib.sha256).hexdigest()
    h.reply(200, {"code": 1, "data": {"user_id": name, "access_token": token, "timestamp": str(t),
                                      "age": 18, "reg_time": now_text(reg),
                                      "is_register": 1 if first else 0}})


def pay_order(h, host, p):
    money = p.get("money", "")
    try:
        amount = float(money)
    except ValueError:
        amount = 0
    if amount <= 0:
        return h.reply(200, {"code": 0, "msg": "金额无效:" + money})
    order_id = "M" + time.strftime("%Y%m%d%H%M%S") + uuid.uuid4().hex[:8]
    h.reply(200, {"code": 1, "data": {"order_id": order_id, "money": money,
                                      "ext": p.get("cp_order_id", ""), "extra": "",
                                      "notify_url": "https://%s/sdk/notify.php" % host}})


def update(h, host, p):
    try:
        posted = int(p.get("apk_version_code", "0"))
    except ValueError:
        posted = 0
    version = int(CONFIG["update_version"])
    need = posted < version
    data = {"need_force": "1" if need else "0"}
    if need:
        data["is_browser"] = CONFIG["is_browser"]
        data["package_url"] = "https://%s/download/game_v%d.apk" % (host, version)
    h.reply(200, {"code": 1, "data": data})


def download(h, host, p):
    name = urlsplit(h.path).path.rsplit("/", 1)[-1]
    data = package_bytes(name, int(CONFIG["package_size"]))
    rng = h.headers.get("Range")
    if rng and rng.startswith("bytes="):
        start_s, _, end_s = rng[6:].partition("-")
        start = int(start_s)
        end = min(int(end_s) if end_s else len(data) - 1, len(data) - 1)
        return h.reply(206, data[start:end + 1], "application/vnd.android.package-archive",
                       {"Content-Range": "bytes %d-%d/%d" % (start, end, len(data)), "Accept-Ranges": "bytes"})
    h.reply(200, data, "application/vnd.android.package-archive", {"Accept-Ranges": "bytes"})


def float_config(h, host, p):
    game = p.get("map[url]", "")
    h.reply(200, [
        {"url": "other-" + game, "ext6": "0", "ext5": "", "ext8": "", "thumb": ""},
        {"url": game, "ext6": CONFIG["float_open"], "ext5": CONFIG["float_version"],
         "ext8": CONFIG["float_limits"], "thumb": "https://%s/icon/float_%s.png" % (host, game)},
    ])


def icon(h, host, p):
    name = urlsplit(h.path).path
    digest = hashlib.md5(name.encode()).digest()
    h.reply(200, png(64, digest[:3]), "image/png")


def float_page(h, host, p):
    user = p.get("username", "")
    gift = json.dumps([{"url": p.get("game_id", ""), "title": "新手礼包", "thumb": "gift",
                        "ext4": "礼包给 " + user, "ext2": "sdk_test"}], ensure_ascii=False)
    code = hashlib.md5(("gift:" + user).encode()).hexdigest()[:10].upper()
    h.reply(200, """<html><body><h3>%s 的用户中心</h3>
<button onclick="JSFloatJSImpl.toastShow('你好 %s')">提示</button>
<button onclick='JSFloatJSImpl.getGitCode(%s, "%s")'>领取礼包</button>
<button onclick="JSFloatJSImpl.clientCopy('%s')">复制</button>
<button onclick="JSFloatJSImpl.openBrowser('https://%s/')">官网</button>
<button onclick="JSFloatJSImpl.hideFloat('0')">隐藏浮标</button>
<button onclick="JSDownloadGame.getGameUrl('https://%s/download/other_game.apk')">下载游戏</button>
<input type="file"/>
<button onclick="JSFloatJSImpl.closeFloat()">关闭</button>
</body></html>""" % (user, user, json.dumps(gift, ensure_ascii=False), code, code, host, host),
            "text/html; charset=utf-8")


def privacy(h, host, p):
    game = quote(p.get("game_id", ""))
    base = "https://%s/agreement/" % host
    h.reply(200, {"code": 1, "data": {"is_open": int(CONFIG["privacy_open"]),
                                      "user_url": base + "user.html?game_id=" + game,
                                      "privacy_url": base + "privacy.html?game_id=" + game,
                                      "child_url": base + "child.html?game_id=" + game}})


def pay_page(h, host, p):
    order = "W" + hashlib.md5(json.dumps(p, sort_keys=True).encode()).hexdigest()[:12]
    h.reply(200, """<html><body><p>%s 为 %s 支付 %s 元 (%s)</p>
<button onclick="payCallback.payFinish(false, '%s')">支付</button>
</body></html>""" % (p.get("username", ""), p.get("game", ""), p.get("amount", ""), p.get("extra_info", ""), order),
            "text/html; charset=utf-8")


def red_bag_bind(h, host, p):
    user_code, wechat_code, user = p.get("user_code", ""), p.get("wechat_code", ""), p.get("username", "")
    if not wechat_code or not user:
        return h.reply(200, {"status": "0", "msg": "参数不完整"})
    with LOCK:
        owner = BOUND.setdefault(wechat_code, user)
    if owner != user:
        return h.reply(200, {"status": "2", "msg": "该微信已绑定其他账号"})
    h.reply(200, {"status": "1", "msg": "绑定成功" + (",邀请码" + user_code if user_code else "")})


def error_upload(h, host, p):
    h.reply(200, "received %d bytes of error from %s" % (len(p.get("error", "")), p.get("uname", "")),
            "text/plain; charset=utf-8")


ROUTES = {
    "/_stub/config": stub_config,
    "/_stub/log": stub_log,
    "/sdk/device_id.php": device_id,
    "/sdk/active.php": recorded,
    "/sdk/role_data.php": recorded,
    "/sdk/login_verify.php": login_verify,
    "/sdk/pay_order.php": pay_order,
    "/sdk/update.php": update,
    "/sdk/float_config.php": float_config,
    "/sdk/float_page.php": float_page,
    "/sdk/privacy.php": privacy,
    "/pay.php": pay_page,
    "/api.php": red_bag_bind,
    "/getError.php": error_upload,
}


def main(cert, key, http_port=80, https_port=443):
    http = ThreadingHTTPServer(("127.0.0.1", http_port), Handler)
    https = ThreadingHTTPServer(("127.0.0.1", https_port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print("stub server on 127.0.0.1:%d (http) and :%d (https)" % (http_port, https_port), flush=True)
    https.serve_forever()


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
