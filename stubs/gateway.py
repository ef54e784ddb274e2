#!/usr/bin/env python3
"""Local stand-in for the payment gateway, NOT the gateway: it moves no money.

It answers only the calls that PaymentezAdapter makes, with values computed from each request,
so the service can run on this machine. Saved cards come from a JSON file (cards by user id) and
live in memory; debit, refund and verify always answer a pending (unpaid) transaction.

    python3 stubs/gateway.py stubs/cards.json [port]     (port 8089 by default)
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

CARDS = {}


def pending(body):
    """A new pending transaction carrying the ids and amount of the request."""
    order = body.get("order") or {}
    tx = {"id": "STUB-" + uuid.uuid4().hex[:12], "status": "pending"}
    for key, value in (("original_id", (body.get("transaction") or {}).get("id")),
                       ("user_id", (body.get("user") or {}).get("id")),
                       ("card_token", (body.get("card") or {}).get("token")),
                       ("amount", order.get("amount")),
                       ("dev_reference", order.get("dev_reference")),
                       ("type", body.get("type"))):
        if value is not None:
            tx[key] = value
    return {"status": "pending", "transaction": tx}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.rstrip("/") != "/v2/card/list":
            return self.reply(404, {"error": "unknown path"})
        uid = parse_qs(url.query).get("uid", [""])[0]
        self.reply(200, {"cards": CARDS.get(uid, [])})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        path = urlparse(self.path).path
        if path == "/v2/transaction/init_reference/":
            self.reply(200, {"checkout": {"reference": uuid.uuid4().hex}})
        elif path == "/v2/card/delete/":
            cards = CARDS.get((body.get("user") or {}).get("id"), [])
            token = (body.get("card") or {}).get("token")
            kept = [card for card in cards if card["token"] != token]
            if len(kept) == len(cards):
                return self.reply(404, {"error": "card not found"})
            cards[:] = kept
            self.reply(200, {"message": "card deleted"})
        elif path in ("/v2/transaction/debit/", "/v2/transaction/refund/", "/v2/transaction/verify/"):
            self.reply(200, pending(body))
        else:
            self.reply(404, {"error": "unknown path"})


if __name__ == "__main__":
    with open(sys.argv[1]) as f:
        CARDS.update(json.load(f))
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8089
    print(f"Gateway stand-in on http://localhost:{port}", flush=True)
    HTTPServer(("localhost", port), Handler).serve_forever()
