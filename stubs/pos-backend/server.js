#!/usr/bin/env node
// POS backend stand-in for this machine only (local development and tests; not for production).
// It serves what src/main/java/com/alberen/pos/Backend.kt calls, in memory, with Node 20 built-ins:
//   /posapi/*   payment side: connection tokens, payment intents (create, capture), location id
//   /pos/*      POS side: staff login, catalog, quotes, checkout, receipts (bearer token required)
// Catalog, tax rate and location come from catalog.json, staff accounts from staff.json (scrypt
// hashes); POS_CATALOG / POS_STAFF override those paths. PORT (default 8787; 0 = any free port).
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const readJson = (p) => JSON.parse(fs.readFileSync(p, 'utf8'));
const catalog = readJson(process.env.POS_CATALOG || path.join(__dirname, 'catalog.json'));
const staff = readJson(process.env.POS_STAFF || path.join(__dirname, 'staff.json')).staff;
const TAX_RATE = Number(catalog.taxRate) || 0;
const CURRENCY = catalog.currency || 'cad';

const intents = new Map();  // pi id -> payment intent
const orders = new Map();   // order id -> order
const sessions = new Map(); // bearer token -> staff member
let piSeq = 0, orderSeq = 0;

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };
const rand = (bytes = 18) => crypto.randomBytes(bytes).toString('base64url');
const cents = (dollars) => Math.round(Number(dollars) * 100);
const dollars = (c) => c / 100;

function checkPassword(stored, password) {
  const [kind, salt, hash] = String(stored || '').split('$');
  if (kind !== 'scrypt' || !salt || !hash) return false;
  const want = Buffer.from(hash, 'hex');
  const got = crypto.scryptSync(String(password), salt, want.length);
  return crypto.timingSafeEqual(want, got);
}

// Prices every line from the catalog (the variation's price when variationId is given); amounts
// are summed in integer cents so subtotal + tax == total exactly.
function priceItems(items) {
  if (!Array.isArray(items) || items.length === 0) fail(400, 'items must be a non-empty array');
  const lines = items.map((it) => {
    const product = catalog.products.find((p) => p.id === (it && it.productId));
    if (!product) fail(400, `unknown product: ${it && it.productId}`);
    const qty = it.quantity;
    if (!Number.isInteger(qty) || qty <= 0) fail(400, `quantity must be a positive integer for ${product.id}`);
    let title = product.title, unit = cents(product.price), variationId = null;
    if (it.variationId != null) {
      const v = (product.variations || []).find((x) => x.id === it.variationId);
      if (!v) fail(400, `unknown variation ${it.variationId} for product ${product.id}`);
      title += ` - ${v.title}`; unit = cents(v.price); variationId = v.id;
    }
    return { productId: product.id, variationId, title, quantity: qty, unitCents: unit, amountCents: unit * qty };
  });
  const subtotal = lines.reduce((s, l) => s + l.amountCents, 0);
  const tax = Math.round(subtotal * TAX_RATE);
  return { lines, subtotal, tax, total: subtotal + tax };
}

const totalsJson = (q) => ({ subtotal: dollars(q.subtotal), tax: dollars(q.tax), total: dollars(q.total), currency: CURRENCY });
const str = (v) => (typeof v === 'string' ? v.trim() : '');

function findOrder(body) {
  const order = orders.get(body.orderId);
  if (!order) fail(404, 'unknown order');
  return order;
}

function sendReceipt(order, channel, to) {
  if (!to) fail(400, channel === 'email' ? 'no email address' : 'no phone number');
  order.receipts.push({ channel, to, at: new Date().toISOString() });
  return { sent: true, to, channel, orderId: order.id };
}

const HTML = Symbol('html'); // marks a handler result sent as text/html
const esc = (s) => String(s).replace(/[&<>"']/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));
const money = (c) => `$${(c / 100).toFixed(2)}`;

function receiptHtml(o) {
  const rows = o.lines.map((l) => `<tr><td>${l.quantity} &times; ${esc(l.title)}</td><td>${money(l.unitCents)}</td><td>${money(l.amountCents)}</td></tr>`).join('\n');
  return `<!doctype html>
<html><head><meta charset="utf-8"><title>Receipt ${esc(o.id)}</title></head><body>
<h2>${esc(catalog.merchant)}</h2>
<p>Order ${esc(o.id)}<br>${esc(o.createdAt)}</p>
<table>
<tr><th>Item</th><th>Each</th><th>Amount</th></tr>
${rows}
<tr><td colspan="2">Subtotal</td><td>${money(o.subtotal)}</td></tr>
<tr><td colspan="2">Tax (${(TAX_RATE * 100).toFixed(2).replace(/\.?0+$/, '')}%)</td><td>${money(o.tax)}</td></tr>
<tr><td colspan="2"><b>Total</b></td><td><b>${money(o.total)} ${esc(o.currency.toUpperCase())}</b></td></tr>
</table>
<p>Paid by ${esc(o.payment.method)}${o.payment.stripePaymentIntentId ? ` (${esc(o.payment.stripePaymentIntentId)})` : ''}</p>
</body></html>\n`;
}

// Route table: "METHOD path" -> handler(body, req). Every /pos/* route but login needs auth.
const routes = {
  'POST /posapi/connection_token': () => ({ secret: `pst_test_${rand(24)}` }),
  'POST /posapi/location': () => ({ id: catalog.locationId || 'tml_local' }),
  'POST /posapi/create_payment_intent': (b) => {
    if (!Number.isInteger(b.amount) || b.amount <= 0) fail(400, 'amount must be a positive integer (cents)');
    const id = `pi_${++piSeq}`;
    const pi = { id, client_secret: `${id}_secret_${rand()}`, amount: b.amount, currency: str(b.currency).toLowerCase() || CURRENCY,
      status: 'requires_payment_method', merchant: str(b.merchant), goods: str(b.goods) };
    intents.set(id, pi);
    return pi;
  },
  'POST /posapi/capture_payment_intent': (b) => {
    const pi = intents.get(b.id);
    if (!pi) fail(404, 'unknown payment intent');
    pi.status = 'succeeded';
    return { id: pi.id, status: pi.status, amount: pi.amount, currency: pi.currency };
  },
  'POST /pos/login': (b) => {
    const email = str(b.loginEmail).toLowerCase();
    const member = staff.find((s) => s.email.toLowerCase() === email);
    if (!member || !checkPassword(member.passwordHash, b.password)) fail(401, 'invalid credentials');
    const token = rand(32);
    sessions.set(token, member);
    return { token, staff: { name: member.name, email: member.email } };
  },
  'GET /pos/products': () => ({
    products: catalog.products.map((p) => ({ id: p.id, title: p.title, category: p.category, price: p.price,
      variations: (p.variations || []).map((v) => ({ id: v.id, title: v.title, price: v.price })) })),
  }),
  'POST /pos/quote': (b) => totalsJson(priceItems(b.items)),
  'POST /pos/checkout': (b, req) => {
    const q = priceItems(b.items);
    const pay = b.payment || {};
    if (pay.method !== 'cash' && pay.method !== 'stripe') fail(400, 'payment.method must be "cash" or "stripe"');
    if (pay.method === 'stripe') {
      const pi = intents.get(pay.stripePaymentIntentId);
      if (!pi) fail(400, 'unknown stripePaymentIntentId');
      if (pi.status !== 'succeeded') fail(400, `payment intent ${pi.id} is not captured`);
    }
    const c = b.customer || {};
    const id = `ord_${++orderSeq}`;
    const order = { id, ...q, currency: CURRENCY, createdAt: new Date().toISOString(), staff: req.staff.email,
      customer: { name: str(c.name), email: str(c.email), phone: str(c.phone) },
      fulfillment: b.fulfillment || { type: 'pickup' },
      payment: { method: pay.method, status: pay.method === 'cash' ? str(pay.status) || 'succeeded' : 'succeeded',
        stripePaymentIntentId: pay.method === 'stripe' ? pay.stripePaymentIntentId : undefined },
      receipts: [] };
    orders.set(id, order);
    return { orderId: id, ...totalsJson(q), status: 'paid', payment: order.payment };
  },
  'POST /pos/receipt/email': (b) => { const o = findOrder(b); return sendReceipt(o, 'email', str(b.email) || o.customer.email); },
  'POST /pos/receipt/sms': (b) => { const o = findOrder(b); return sendReceipt(o, 'sms', str(b.phone) || o.customer.phone); },
  'POST /pos/receipt/view': (b) => ({ [HTML]: receiptHtml(findOrder(b)) }),
};

function readBody(req) {
  return new Promise((resolve, reject) => {
    let size = 0; const chunks = [];
    req.on('data', (c) => { size += c.length; if (size > 1 << 20) { reject(new HttpError(413, 'body too large')); req.destroy(); } else chunks.push(c); });
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
    req.on('error', reject);
  });
}

function send(res, status, body) {
  const isHtml = typeof body[HTML] === 'string';
  const text = isHtml ? body[HTML] : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': isHtml ? 'text/html; charset=utf-8' : 'application/json', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

const server = http.createServer(async (req, res) => {
  try {
    const pathname = new URL(req.url, 'http://localhost').pathname;
    const handler = routes[`${req.method} ${pathname}`];
    if (!handler) {
      const known = Object.keys(routes).some((k) => k.endsWith(` ${pathname}`));
      fail(known ? 405 : 404, known ? 'method not allowed' : 'not found');
    }
    if (pathname.startsWith('/pos/') && pathname !== '/pos/login') {
      const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
      req.staff = m && sessions.get(m[1]);
      if (!req.staff) fail(401, 'missing or invalid token');
    }
    const raw = req.method === 'POST' ? await readBody(req) : '';
    let body = {};
    if (raw.trim()) {
      try { body = JSON.parse(raw); } catch { fail(400, 'invalid JSON body'); }
      if (body === null || typeof body !== 'object' || Array.isArray(body)) fail(400, 'body must be a JSON object');
    }
    send(res, 200, handler(body, req));
  } catch (e) {
    if (!(e instanceof HttpError)) console.error(e);
    send(res, e.status || 500, { error: e instanceof HttpError ? e.message : 'internal error' });
  }
});

server.listen(Number(process.env.PORT || 8787), '127.0.0.1', () => {
  console.log(`pos-backend listening on http://127.0.0.1:${server.address().port}`);
});
