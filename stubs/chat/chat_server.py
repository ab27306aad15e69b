#!/usr/bin/env python3
"""Stand-in for the chat server that ChatActivity and ChatService talk to (<chatPath>chat.php).

The real server can't be had; this small one keeps the messages in memory and answers the four
actions as the app sends them, every parameter in the query string (GET or POST alike):
  insert author, client, text  -> stores (author, client, text, time in ms); answers "1"
  delete author, client        -> removes the conversation of author with client; answers "1"
  select data, author, client  -> {"success":1,"data":[{"user_author","user_client","user_data",
                                  "user_text"},...]} newest first, rows with time > data
  count  author, client        -> the number of rows select would give, as plain text
client is a ";"-separated list of e-mails. A row belongs to the conversation of A with the list L
when A wrote it to someone in L, or someone in L wrote it to A; rows written to A show A as
user_client.

Run: python3 stubs/chat/chat_server.py [port]   (default 8765, on 127.0.0.1)
"""
import json
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

messages = []
lock = threading.Lock()


def recipients(client):
    return {c for c in client.split(";") if c}


def conversation(author, client):
    others = recipients(client)
    return [m for m in messages
            if (m["author"] == author and recipients(m["client"]) & others)
            or (m["author"] in others and author in recipients(m["client"]))]


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind="text/plain"):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if not url.path.endswith("/chat.php"):
            return self.answer(404, "not found")
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        action, author, client = q.get("action"), q.get("author", ""), q.get("client", "")
        with lock:
            if action == "insert" and author and client and q.get("text"):
                messages.append({"author": author, "client": client, "text": q["text"],
                                 "time": int(time.time() * 1000)})
                return self.answer(200, "1")
            if action == "delete" and author:
                for m in conversation(author, client):
                    messages.remove(m)
                return self.answer(200, "1")
            if action == "count" and author:
                return self.answer(200, str(len(conversation(author, client))))
            if action == "select" and author and q.get("data", "").isdigit():
                since = int(q["data"])
                rows = [{"user_author": m["author"],
                         "user_client": m["client"] if m["author"] == author else author,
                         "user_data": m["time"], "user_text": m["text"]}
                        for m in reversed(conversation(author, client)) if m["time"] > since]
                return self.answer(200, json.dumps({"success": 1, "data": rows}), "application/json")
        self.answer(400, "bad request")

    do_POST = do_GET


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("chat server on http://127.0.0.1:%d/chat.php" % port, flush=True)
    server.serve_forever()
