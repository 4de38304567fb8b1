"""Stand-in for the two servers that the app talks to and that can't be had here: the church's
JSON API (POST /app/caapi/wj.php) and the YouTube Data API v3 search (GET /youtube/v3/search).
It answers from stubs/data.json. The app keeps its own URLs and reaches it through the JVM's proxy
settings: plain HTTP arrives as a proxy request, HTTPS as CONNECT to www.googleapis.com, answered
with TLS under the certificate that certificate.sh made.

Usage: python3 stubs/server.py PORT CERTIFICATE_DIR
"""
import datetime
import json
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

TLS_HOST = "www.googleapis.com"


def church(ver, content):
    """The values of wj.php for one request, or None for an unknown content."""
    if content == "versi":
        return sorted(DATA["versi"], key=lambda v: int(v["ver"]), reverse=True)
    if content in ("khotbah", "warta_jemaat", "renungan"):
        return [row for row in DATA[content] if row["ver"] == ver]
    if content == "rhema":
        today = datetime.date.today().strftime("%Y%m%d")
        due = sorted((r for r in DATA["rhema"] if r["dt"] <= today), key=lambda r: r["dt"], reverse=True)
        return [{k: r[k] for k in ("verseadd", "versedetail", "comment")} for r in due[:1]]
    if content in ("pray", "song"):
        return DATA[content]
    return None


def search(query):
    """The search reply for a query string, or None when it lacks what the API requires."""
    q = {k: v[0] for k, v in parse_qs(query).items()}
    if not q.get("key") or q.get("part") != "snippet":
        return None
    videos = [v for v in DATA["videos"] if v["channelId"] == q.get("channelId")]
    if q.get("order") == "date":
        videos.sort(key=lambda v: v["publishedAt"], reverse=True)
    videos = videos[:max(0, min(50, int(q.get("maxResults", "5"))))]
    return {"kind": "youtube#searchListResponse", "items": [{
        "kind": "youtube#searchResult",
        "id": {"kind": "youtube#video", "videoId": v["videoId"]},
        "snippet": {"publishedAt": v["publishedAt"], "channelId": v["channelId"], "title": v["title"],
                    "description": v["description"],
                    "thumbnails": {"default": {"url": "https://i.ytimg.com/vi/%s/default.jpg" % v["videoId"]}}},
    } for v in videos]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_CONNECT(self):
        if self.path.split(":")[0] != TLS_HOST:
            self.send_error(502, "no route from this machine")
            self.close_connection = True
            return
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")

    def do_GET(self):
        url = urlsplit(self.path)
        result = search(url.query) if url.path == "/youtube/v3/search" else None
        if result is None:
            self.reply(400 if url.path == "/youtube/v3/search" else 404, {"error": {"message": "bad request"}})
        else:
            self.reply(200, result)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        if urlsplit(self.path).path != "/app/caapi/wj.php":
            self.reply(404, {"error": "not found"})
            return
        try:
            request = json.loads(body or b"{}")
            values = church(str(request.get("ver", "")), request.get("content"))
        except ValueError:
            values = None
        if values is None:
            self.reply(400, {"error": "unknown request"})
        else:
            self.reply(200, {"values": values})

    def log_message(self, format, *args):
        pass


def main():
    port, cert_dir = int(sys.argv[1]), sys.argv[2]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(os.path.join(cert_dir, "cert.pem"), os.path.join(cert_dir, "key.pem"))
    server.serve_forever()


if __name__ == "__main__":
    main()
