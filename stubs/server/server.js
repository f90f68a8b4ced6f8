#!/usr/bin/env node
/*
 * Stand-in for the app's real backend, which can't be had.
 *
 * A small HTTP server (built-in Node modules only) that answers the endpoints the Android app calls
 * under /app-api/, plus the app-update manifest and APK, from in-memory state loaded at start from a
 * seed JSON file. It does the real work: what one endpoint writes, the others read. Nothing is
 * persisted; restart it to get the seed back.
 *
 *   node server.js [--port N] [--seed FILE] [--token-ttl SECONDS] [--refresh-ttl SECONDS]
 *                  [--latest-version-code N] [--latest-version-name S]
 *                  [--min-supported-version-code N] [--today YYYY-MM-DD] [--host ADDR]
 *
 * stdout carries only machine-readable lines:
 *   LISTENING <port>                 once the socket is bound (port 0 picks a free port)
 *   SMS <mobile> <scene> <code>      each SMS code "sent" (the stand-in's only phone)
 * Request logs and diagnostics go to stderr.
 */
'use strict';

const http = require('node:http');
const fs = require('node:fs');
const path = require('node:path');
const crypto = require('node:crypto');

// ---------------------------------------------------------------------------------------------
// Command line
// ---------------------------------------------------------------------------------------------

function usage(msg) {
  if (msg) process.stderr.write(`error: ${msg}\n`);
  process.stderr.write(
    'usage: node server.js [--port N] [--seed FILE] [--token-ttl SECONDS] [--refresh-ttl SECONDS]\n' +
    '                      [--latest-version-code N] [--latest-version-name S]\n' +
    '                      [--min-supported-version-code N] [--today YYYY-MM-DD] [--host ADDR]\n');
  process.exit(msg ? 2 : 0);
}

function parseArgs(argv) {
  const opts = {
    port: 48080,
    host: '127.0.0.1',
    seed: path.join(__dirname, 'seed.json'),
    tokenTtl: 7200,
    refreshTtl: 30 * 24 * 3600,
    latestVersionCode: null,
    latestVersionName: null,
    minSupportedVersionCode: null,
    today: null,
  };
  const intOpt = (name, v, min) => {
    if (v === undefined || !/^-?\d+$/.test(v)) usage(`${name} needs an integer`);
    const n = Number(v);
    if (n < min) usage(`${name} must be >= ${min}`);
    return n;
  };
  for (let i = 0; i < argv.length; i++) {
    let a = argv[i];
    let v;
    const eq = a.indexOf('=');
    if (a.startsWith('--') && eq > 0) { v = a.slice(eq + 1); a = a.slice(0, eq); }
    const next = () => (v !== undefined ? v : argv[++i]);
    switch (a) {
      case '--port': opts.port = intOpt(a, next(), 0); break;
      case '--host': opts.host = next(); break;
      case '--seed': opts.seed = next(); break;
      case '--token-ttl': opts.tokenTtl = intOpt(a, next(), 1); break;
      case '--refresh-ttl': opts.refreshTtl = intOpt(a, next(), 1); break;
      case '--latest-version-code': opts.latestVersionCode = intOpt(a, next(), 0); break;
      case '--latest-version-name': opts.latestVersionName = next(); break;
      case '--min-supported-version-code': opts.minSupportedVersionCode = intOpt(a, next(), 0); break;
      case '--today': {
        const t = next();
        if (!/^\d{4}-\d{2}-\d{2}$/.test(t || '')) usage('--today needs YYYY-MM-DD');
        opts.today = t;
        break;
      }
      case '-h': case '--help': usage(); break;
      default:
        if (/^\d+$/.test(a)) opts.port = Number(a); // a bare number is the port
        else usage(`unknown argument ${a}`);
    }
  }
  if (opts.port > 65535) usage('--port out of range');
  return opts;
}

const OPTS = parseArgs(process.argv.slice(2));

// ---------------------------------------------------------------------------------------------
// Dates (server-local time zone, like the device's LocalDate.now())
// ---------------------------------------------------------------------------------------------

const pad = (n, w = 2) => String(n).padStart(w, '0');
const fmtDate = (d) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const fmtTime = (d) => `${pad(d.getHours())}:${pad(d.getMinutes())}`;
const fmtDateTime = (d) => `${fmtDate(d)} ${fmtTime(d)}:${pad(d.getSeconds())}`;
const DATE_RE = /^\d{4}-\d{2}-\d{2}$/;
const TIME_RE = /^\d{2}:\d{2}(:\d{2})?$/;

function isValidDate(s) {
  if (!DATE_RE.test(s)) return false;
  const [y, m, d] = s.split('-').map(Number);
  const dt = new Date(y, m - 1, d);
  return dt.getFullYear() === y && dt.getMonth() === m - 1 && dt.getDate() === d;
}
function parseDate(s) { const [y, m, d] = s.split('-').map(Number); return new Date(y, m - 1, d); }
function addDays(dateStr, n) { const d = parseDate(dateStr); d.setDate(d.getDate() + n); return fmtDate(d); }

const TODAY = OPTS.today ? parseDate(OPTS.today) : (() => { const n = new Date(); return new Date(n.getFullYear(), n.getMonth(), n.getDate()); })();

// Relative seed values: "+3d", "-2d 14:30", "@m12", "@m12 09:00".
const REL_DAY_RE = /^([+-]\d+)d(?:\s+(\d{1,2}):(\d{2})(?::(\d{2}))?)?$/;
const REL_MONTH_RE = /^@m(\d{1,2})(?:\s+(\d{1,2}):(\d{2})(?::(\d{2}))?)?$/;
const EPOCH_KEYS = new Set(['lastOccurredAt', 'resolvedAt']);
const EPOCH_CREATE_COLLECTIONS = new Set(['matters', 'matterParties', 'insights', 'activityLogs', 'tasks', 'clients']);

function resolveRelative(value, asEpoch) {
  let m = REL_DAY_RE.exec(value);
  let d;
  if (m) {
    d = new Date(TODAY);
    d.setDate(d.getDate() + Number(m[1]));
  } else if ((m = REL_MONTH_RE.exec(value))) {
    const last = new Date(TODAY.getFullYear(), TODAY.getMonth() + 1, 0).getDate();
    d = new Date(TODAY.getFullYear(), TODAY.getMonth(), Math.min(Math.max(1, Number(m[1])), last));
  } else {
    return value;
  }
  const hasTime = m[2] !== undefined;
  if (hasTime) d.setHours(Number(m[2]), Number(m[3]), Number(m[4] || 0), 0);
  else if (asEpoch) d.setHours(9, 0, 0, 0);
  if (asEpoch) return d.getTime();
  if (!hasTime) return fmtDate(d);
  return m[4] !== undefined ? fmtDateTime(d) : `${fmtDate(d)} ${fmtTime(d)}`;
}

function resolveTree(node, collection) {
  if (Array.isArray(node)) return node.map((x) => resolveTree(x, collection));
  if (node && typeof node === 'object') {
    const out = {};
    for (const [k, v] of Object.entries(node)) {
      if (typeof v === 'string') {
        const epoch = EPOCH_KEYS.has(k) || (k === 'createTime' && EPOCH_CREATE_COLLECTIONS.has(collection));
        out[k] = resolveRelative(v, epoch);
      } else {
        out[k] = resolveTree(v, collection);
      }
    }
    return out;
  }
  return node;
}

// ---------------------------------------------------------------------------------------------
// State
// ---------------------------------------------------------------------------------------------

function loadSeed(file) {
  let raw;
  try {
    raw = JSON.parse(fs.readFileSync(file, 'utf8'));
  } catch (e) {
    process.stderr.write(`cannot read seed ${file}: ${e.message}\n`);
    process.exit(1);
  }
  const db = {};
  const collections = ['users', 'clients', 'matters', 'matterParties', 'proceedings', 'proceedingParties',
    'documents', 'evidence', 'preservations', 'engagements', 'payments', 'insights', 'activityLogs',
    'tasks', 'deadlines', 'notifications'];
  for (const c of collections) db[c] = resolveTree(raw[c] || [], c);
  db.documentTypes = raw.documentTypes || [];
  db.appUpdate = raw.appUpdate || {};
  for (const t of db.tasks) {
    if (t.status == null) t.status = 0;
    if (t.origin == null) t.origin = 'MANUAL';
    if (t.taskType == null) t.taskType = 'TODO';
    if (t.createTime == null) t.createTime = Date.now();
  }
  for (const d of db.documents) {
    d.versions = d.versions || [];
    if (d.currentVersionId == null && d.versions.length) {
      d.currentVersionId = d.versions.reduce((a, b) => ((b.versionNo || 0) > (a.versionNo || 0) ? b : a)).id;
    }
  }
  for (const e of db.engagements) { e.terms = e.terms || []; e.proceedingIds = e.proceedingIds || []; }
  // One id sequence for everything created at run time, above every seed id.
  let maxId = 0;
  const scan = (n) => {
    if (Array.isArray(n)) n.forEach(scan);
    else if (n && typeof n === 'object') for (const [k, v] of Object.entries(n)) {
      if (k === 'id' && typeof v === 'number') maxId = Math.max(maxId, v);
      else scan(v);
    }
  };
  collections.forEach((c) => scan(db[c]));
  db.nextId = Math.max(100000, maxId + 1);
  return db;
}

const db = loadSeed(OPTS.seed);
const nextId = () => db.nextId++;

const sessions = new Map();      // accessToken -> {userId, refreshToken, expiresAt}
const refreshTokens = new Map(); // refreshToken -> {userId, accessToken, expiresAt}
const smsCodes = new Map();      // `${mobile}|${scene}` -> {code, expiresAt}
const pushDevices = new Map();   // clientId -> {clientId, userId, deviceType, deviceName, deviceToken, registeredAt}
const SMS_TTL_MS = 5 * 60 * 1000;
const DELETION_COOLING_OFF_MS = 14 * 24 * 3600 * 1000;

// ---------------------------------------------------------------------------------------------
// Errors and small helpers
// ---------------------------------------------------------------------------------------------

class ApiError extends Error {
  constructor(code, msg) { super(msg); this.code = code; }
}
const fail = (code, msg) => { throw new ApiError(code, msg); };
const E = {
  badParam: (msg) => new ApiError(400, msg),
  notFound: (what) => new ApiError(404, `${what}不存在`),
};
const UNAUTHORIZED = { code: 401, msg: '账号未登录' };

function qStr(ctx, name) {
  const v = ctx.query.get(name);
  return v === null || v.trim() === '' ? null : v.trim();
}
function qLong(ctx, name, required = true) {
  const v = qStr(ctx, name);
  if (v === null) { if (required) throw E.badParam(`参数 ${name} 不能为空`); return null; }
  if (!/^-?\d+$/.test(v)) throw E.badParam(`参数 ${name} 格式不正确`);
  return Number(v);
}
function qDate(ctx, name) {
  const v = qStr(ctx, name);
  if (v === null) return null;
  if (!isValidDate(v)) throw E.badParam(`参数 ${name} 日期格式应为 yyyy-MM-dd`);
  return v;
}
function bodyLong(body, name, required) {
  const v = body[name];
  if (v === undefined || v === null || v === '') { if (required) throw E.badParam(`${name} 不能为空`); return null; }
  const n = typeof v === 'string' && /^-?\d+$/.test(v.trim()) ? Number(v) : v;
  if (typeof n !== 'number' || !Number.isInteger(n)) throw E.badParam(`${name} 格式不正确`);
  return n;
}
function bodyStr(body, name) {
  const v = body[name];
  if (v === undefined || v === null) return null;
  if (typeof v !== 'string') return String(v);
  return v;
}
function bodyDate(body, name) {
  const v = bodyStr(body, name);
  if (v === null || v === '') return null;
  if (!isValidDate(v)) throw E.badParam(`${name} 日期格式应为 yyyy-MM-dd`);
  return v;
}
function bodyTime(body, name) {
  const v = bodyStr(body, name);
  if (v === null || v === '') return null;
  if (!TIME_RE.test(v)) throw E.badParam(`${name} 时间格式应为 HH:mm`);
  return v.slice(0, 5);
}
function bodyNum(body, name) {
  const v = body[name];
  if (v === undefined || v === null || v === '') return null;
  const n = typeof v === 'string' ? Number(v) : v;
  if (typeof n !== 'number' || !Number.isFinite(n)) throw E.badParam(`${name} 格式不正确`);
  return n;
}
function bodyInt(body, name) {
  const n = bodyNum(body, name);
  if (n !== null && !Number.isInteger(n)) throw E.badParam(`${name} 应为整数`);
  return n;
}

function paging(ctx) {
  const pageNo = qLong(ctx, 'pageNo', false) ?? 1;
  const pageSize = qLong(ctx, 'pageSize', false) ?? 10;
  if (pageNo < 1) throw E.badParam('页码从 1 开始');
  if (pageSize < 1 || pageSize > 200) throw E.badParam('每页条数应在 1-200 之间');
  return { pageNo, pageSize };
}
function page(ctx, list) {
  const { pageNo, pageSize } = paging(ctx);
  const start = (pageNo - 1) * pageSize;
  return { total: list.length, list: list.slice(start, start + pageSize) };
}
const nz = (v) => (v === undefined ? null : v);
const contains = (hay, needle) => (hay || '').toLowerCase().includes(needle.toLowerCase());
const byIdAsc = (a, b) => a.id - b.id;

// ---------------------------------------------------------------------------------------------
// Ownership lookups
// ---------------------------------------------------------------------------------------------

function userById(id) { return db.users.find((u) => u.id === id) || null; }
function userByMobile(m) { return db.users.find((u) => u.mobile === m) || null; }
// A sign-in attempt's user: one whose deletion has waited out the cooling-off is removed for good,
// with all their data, and no longer found.
function signInUser(mobile) {
  const u = userByMobile(mobile);
  if (!u || !u.deletionRequestedAt || Date.now() - u.deletionRequestedAt < DELETION_COOLING_OFF_MS) return u;
  revokeUser(u.id);
  db.users = db.users.filter((x) => x.id !== u.id);
  for (const c of ['clients', 'matters', 'tasks', 'deadlines', 'notifications', 'engagements']) {
    db[c] = db[c].filter((x) => x.userId !== u.id);
  }
  process.stderr.write(`  deleted user ${u.id} (${mobile}) for good\n`);
  return null;
}

function ownMatter(ctx, id) {
  const m = db.matters.find((x) => x.id === id);
  if (!m || m.userId !== ctx.user.id) throw E.notFound('案件');
  return m;
}
function ownTask(ctx, id) {
  const t = db.tasks.find((x) => x.id === id);
  if (!t || t.userId !== ctx.user.id) throw E.notFound('待办');
  return t;
}
function ownDocument(ctx, id) {
  const d = db.documents.find((x) => x.id === id);
  if (!d) throw E.notFound('文书');
  ownMatterOr(ctx, d.matterId, '文书');
  return d;
}
function ownEngagement(ctx, id) {
  const e = db.engagements.find((x) => x.id === id);
  if (!e) throw E.notFound('委托');
  ownMatterOr(ctx, e.matterId, '委托');
  return e;
}
function ownInsight(ctx, id) {
  const i = db.insights.find((x) => x.id === id);
  if (!i) throw E.notFound('洞察');
  ownMatterOr(ctx, i.matterId, '洞察');
  return i;
}
function ownMatterOr(ctx, matterId, what) {
  const m = db.matters.find((x) => x.id === matterId);
  if (!m || m.userId !== ctx.user.id) throw E.notFound(what);
  return m;
}

// ---------------------------------------------------------------------------------------------
// Projections: exactly the fields of the app's @Serializable models
// ---------------------------------------------------------------------------------------------

const outMatter = (m) => ({
  id: m.id, title: m.title, matterType: nz(m.matterType), causeName: nz(m.causeName),
  currentPhase: nz(m.currentPhase), status: nz(m.status), agencyStatus: nz(m.agencyStatus),
  subjectTotalAmount: nz(m.subjectTotalAmount), primaryClientName: nz(m.primaryClientName),
  courtName: nz(m.courtName), caseNo: nz(m.caseNo), filingDate: nz(m.filingDate), createTime: nz(m.createTime),
});
const outClient = (c) => ({ id: c.id, name: c.name, clientType: nz(c.clientType), mobile: nz(c.mobile) });

function matterTitle(id) {
  if (id == null) return null;
  const m = db.matters.find((x) => x.id === id);
  return m ? m.title : null;
}
const outTask = (t) => ({
  id: t.id, title: t.title || '', description: nz(t.description), dueDate: nz(t.dueDate), status: t.status,
  priority: nz(t.priority), origin: nz(t.origin), matterId: nz(t.matterId), matterTitle: matterTitle(t.matterId),
  dueTime: nz(t.dueTime), locationText: nz(t.locationText), locationRegionCode: nz(t.locationRegionCode),
  remindMinutesBefore: nz(t.remindMinutesBefore), locationLat: nz(t.locationLat), locationLng: nz(t.locationLng),
});
const outActivity = (a) => ({
  id: a.id, matterId: nz(a.matterId), matterTitle: matterTitle(a.matterId), activityType: nz(a.activityType),
  summary: nz(a.summary), refType: nz(a.refType), refId: nz(a.refId), actorType: nz(a.actorType),
  foldCount: nz(a.foldCount), lastOccurredAt: nz(a.lastOccurredAt), createTime: nz(a.createTime),
});
const outMatterParty = (p) => ({
  id: p.id, matterId: nz(p.matterId), partyId: nz(p.partyId), partyType: nz(p.partyType), name: nz(p.name),
  idNumber: nz(p.idNumber), uscc: nz(p.uscc), role: nz(p.role), isPrimary: !!p.isPrimary, createTime: nz(p.createTime),
});
const outProceedingBrief = (p) => ({
  id: p.id, matterId: nz(p.matterId), proceedingType: nz(p.proceedingType), role: nz(p.role),
  status: nz(p.status), courtName: nz(p.courtName),
});
const outInsight = (i) => ({
  id: i.id, matterId: nz(i.matterId), insightType: nz(i.insightType), source: nz(i.source), title: nz(i.title),
  description: nz(i.description), reasoning: nz(i.reasoning), severity: nz(i.severity), confidence: nz(i.confidence),
  sourceRefType: nz(i.sourceRefType), sourceRefId: nz(i.sourceRefId), status: nz(i.status), taskId: nz(i.taskId),
  expiredAt: nz(i.expiredAt), resolvedAt: nz(i.resolvedAt), createTime: nz(i.createTime),
});
const outEvidence = (e) => ({
  id: e.id, evidenceName: nz(e.evidenceName), evidenceForm: nz(e.evidenceForm), proofPurpose: nz(e.proofPurpose),
  sourceType: nz(e.sourceType), collectionStatus: nz(e.collectionStatus), groupName: nz(e.groupName),
  description: nz(e.description), sortOrder: nz(e.sortOrder), createTime: nz(e.createTime),
});
const outPayment = (p) => ({
  id: p.id, engagementId: nz(p.engagementId), amount: nz(p.amount), paymentMethod: nz(p.paymentMethod),
  paymentDate: nz(p.paymentDate), payerName: nz(p.payerName), remark: nz(p.remark), createTime: nz(p.createTime),
});
const outNotification = (n) => ({
  id: n.id, type: n.type || 'INFO', title: n.title || '', content: nz(n.content), time: nz(n.time), isRead: !!n.isRead,
});

function linkedProceedings(ids) {
  return (ids || []).map((pid) => db.proceedings.find((p) => p.id === pid)).filter(Boolean).map((p) => ({
    proceedingId: p.id, proceedingType: nz(p.proceedingType), courtName: nz(p.courtName), status: nz(p.status),
  }));
}
function termReceived(term) {
  return db.payments.filter((p) => p.termId === term.id).reduce((s, p) => s + (p.amount || 0), 0);
}
const outTerm = (t) => ({
  id: t.id, seq: nz(t.seq), feeType: nz(t.feeType), feeAmount: nz(t.feeAmount), signDate: nz(t.signDate),
  startDate: nz(t.startDate), endDate: nz(t.endDate), scopeDescription: nz(t.scopeDescription), status: nz(t.status),
  linkedProceedings: linkedProceedings(t.proceedingIds), receivable: t.feeAmount || 0, received: termReceived(t),
});
function currentTerm(e) {
  const bySeqDesc = [...e.terms].sort((a, b) => (b.seq || 0) - (a.seq || 0) || b.id - a.id);
  return bySeqDesc.find((t) => t.status === 'ACTIVE') || bySeqDesc[0] || null;
}
const outEngagement = (e) => {
  const ct = currentTerm(e);
  return {
    id: e.id, clientId: nz(e.clientId), matterId: nz(e.matterId), engagementType: nz(e.engagementType),
    scopeDescription: nz(e.scopeDescription), feeType: nz(e.feeType), feeAmount: nz(e.feeAmount),
    intakePhase: nz(e.intakePhase), status: nz(e.status), contactedAt: nz(e.contactedAt), signedAt: nz(e.signedAt),
    completedAt: nz(e.completedAt), createTime: nz(e.createTime), currentTerm: ct ? outTerm(ct) : null,
  };
};
function financeSummary(e) {
  const totalReceivable = e.terms.reduce((s, t) => s + (t.feeAmount || 0), 0);
  const totalReceived = db.payments.filter((p) => p.engagementId === e.id).reduce((s, p) => s + (p.amount || 0), 0);
  return { totalReceivable, totalReceived, totalPending: Math.max(0, totalReceivable - totalReceived) };
}
const outEngagementDetail = (e) => ({
  id: e.id, userId: nz(e.userId), clientId: nz(e.clientId), matterId: nz(e.matterId),
  engagementType: nz(e.engagementType), scopeDescription: nz(e.scopeDescription), feeType: nz(e.feeType),
  feeAmount: nz(e.feeAmount), intakePhase: nz(e.intakePhase), status: nz(e.status),
  financeSummary: financeSummary(e), linkedProceedings: linkedProceedings(e.proceedingIds),
  terms: [...e.terms].sort((a, b) => (a.seq || 0) - (b.seq || 0) || a.id - b.id).map(outTerm),
});

function currentVersion(d) {
  return d.versions.find((v) => v.id === d.currentVersionId) || d.versions[d.versions.length - 1] || null;
}
const outDocument = (d) => {
  const cv = currentVersion(d);
  return {
    id: d.id, name: d.name || '', businessCategory: nz(d.businessCategory), authorship: nz(d.authorship),
    documentType: nz(d.documentType), currentVersionNo: cv ? nz(cv.versionNo) : null, previewKind: nz(d.previewKind),
  };
};

// ---------------------------------------------------------------------------------------------
// Domain helpers
// ---------------------------------------------------------------------------------------------

function addActivity(matterId, activityType, summary, refType, refId, actorType = 'LAWYER') {
  if (matterId == null) return;
  const now = Date.now();
  db.activityLogs.push({
    id: nextId(), matterId, activityType, summary, refType, refId, actorType, foldCount: 1,
    lastOccurredAt: now, createTime: now,
  });
}

function tabCounts(matterId) {
  return {
    document: db.documents.filter((d) => d.matterId === matterId).length,
    evidence: db.evidence.filter((e) => e.matterId === matterId).length,
    preservation: db.preservations.filter((p) => p.matterId === matterId).length,
    insight: db.insights.filter((i) => i.matterId === matterId && i.status === 0).length,
    todo: db.tasks.filter((t) => t.matterId === matterId && t.status !== 2).length,
  };
}

function sortTasks(list) {
  // Due date ascending (undated last), then due time (all-day first), then id.
  return list.sort((a, b) => {
    if ((a.dueDate || null) !== (b.dueDate || null)) {
      if (!a.dueDate) return 1;
      if (!b.dueDate) return -1;
      return a.dueDate < b.dueDate ? -1 : 1;
    }
    const at = a.dueTime || '', bt = b.dueTime || '';
    if (at !== bt) return at < bt ? -1 : 1;
    return a.id - b.id;
  });
}

function issueTokens(userId) {
  const accessToken = crypto.randomBytes(16).toString('hex');
  const refreshToken = crypto.randomBytes(16).toString('hex');
  const now = Date.now();
  const expiresAt = now + OPTS.tokenTtl * 1000;
  sessions.set(accessToken, { userId, refreshToken, expiresAt });
  refreshTokens.set(refreshToken, { userId, accessToken, expiresAt: now + OPTS.refreshTtl * 1000 });
  return { userId, accessToken, refreshToken, expiresTime: expiresAt };
}
function revokeSession(accessToken) {
  const s = sessions.get(accessToken);
  if (!s) return;
  sessions.delete(accessToken);
  refreshTokens.delete(s.refreshToken);
}
function revokeUser(userId) {
  for (const [tok, s] of sessions) if (s.userId === userId) sessions.delete(tok);
  for (const [tok, r] of refreshTokens) if (r.userId === userId) refreshTokens.delete(tok);
  for (const [cid, d] of pushDevices) if (d.userId === userId) pushDevices.delete(cid);
}

const MOBILE_RE = /^1\d{10}$/;
const SCENES = { 1: '登录', 4: '重置密码', 5: '注销账号' };

function checkSmsCode(mobile, scene, code) {
  const key = `${mobile}|${scene}`;
  const e = smsCodes.get(key);
  if (!e || e.expiresAt < Date.now() || String(code || '').trim() !== e.code) fail(1002, '验证码不正确');
  smsCodes.delete(key); // single use
}

// ---------------------------------------------------------------------------------------------
// Routes (paths relative to /app-api/)
// ---------------------------------------------------------------------------------------------

const OPEN = new Set([
  'member/auth/send-sms-code', 'member/auth/sms-login', 'member/auth/login',
  'member/auth/refresh-token', 'member/user/reset-password',
]);
const routes = new Map();
const route = (method, p, fn) => routes.set(`${method} ${p}`, fn);

// ---- Auth and account ----

route('POST', 'member/auth/send-sms-code', (ctx) => {
  const mobile = (bodyStr(ctx.body, 'mobile') || '').trim();
  const scene = bodyLong(ctx.body, 'scene', true);
  if (!MOBILE_RE.test(mobile)) fail(400, '手机号格式不正确');
  if (!SCENES[scene]) fail(400, '短信场景不正确');
  if ((scene === 4 || scene === 5) && !userByMobile(mobile)) fail(1004, '手机号未注册');
  const code = pad(crypto.randomInt(0, 1000000), 6);
  smsCodes.set(`${mobile}|${scene}`, { code, expiresAt: Date.now() + SMS_TTL_MS });
  process.stdout.write(`SMS ${mobile} ${scene} ${code}\n`);
  return true;
});

route('POST', 'member/auth/sms-login', (ctx) => {
  const mobile = (bodyStr(ctx.body, 'mobile') || '').trim();
  if (!MOBILE_RE.test(mobile)) fail(400, '手机号格式不正确');
  checkSmsCode(mobile, 1, ctx.body.code);
  let user = signInUser(mobile);
  if (!user) {
    // First SMS login registers the member (the app has no separate sign-up).
    user = {
      id: nextId(), mobile, password: null, nickname: `用户${mobile.slice(-4)}`, avatar: null, username: mobile,
      lawFirmName: null, licenseNumber: null, roles: ['lawyer'], permissions: [],
    };
    db.users.push(user);
    process.stderr.write(`  registered new user ${user.id} for ${mobile}\n`);
  }
  user.deletionRequestedAt = null; // signing in within the cooling-off cancels the deletion
  return issueTokens(user.id);
});

route('POST', 'member/auth/login', (ctx) => {
  const mobile = (bodyStr(ctx.body, 'mobile') || '').trim();
  const password = bodyStr(ctx.body, 'password') || '';
  const user = signInUser(mobile);
  if (!user || !user.password || user.password !== password) fail(1001, '账号或密码不正确');
  user.deletionRequestedAt = null;
  return issueTokens(user.id);
});

route('PUT', 'member/user/reset-password', (ctx) => {
  const mobile = (bodyStr(ctx.body, 'mobile') || '').trim();
  const password = bodyStr(ctx.body, 'password') || '';
  if (!MOBILE_RE.test(mobile)) fail(400, '手机号格式不正确');
  checkSmsCode(mobile, 4, ctx.body.code);
  const user = userByMobile(mobile);
  if (!user) fail(1004, '手机号未注册');
  if (password.length < 6 || password.length > 32) fail(400, '密码长度应为 6-32 位');
  user.password = password;
  return true;
});

route('POST', 'member/auth/logout', (ctx) => {
  revokeSession(ctx.token);
  return true;
});

route('GET', 'member/auth/get-permission-info', (ctx) => {
  const u = ctx.user;
  return {
    user: {
      id: u.id, nickname: nz(u.nickname), avatar: nz(u.avatar), username: nz(u.username),
      lawFirmName: nz(u.lawFirmName), licenseNumber: nz(u.licenseNumber), mobile: nz(u.mobile),
    },
    roles: u.roles || [],
    permissions: u.permissions || [],
  };
});

route('POST', 'member/user/delete-account', (ctx) => {
  const mobile = (bodyStr(ctx.body, 'mobile') || '').trim();
  if (mobile !== ctx.user.mobile) fail(400, '手机号与当前账号不一致');
  checkSmsCode(mobile, 5, ctx.body.code);
  // The account enters the cooling-off: its sessions end, its data stays until signInUser removes it.
  revokeUser(ctx.user.id);
  ctx.user.deletionRequestedAt = Date.now();
  process.stderr.write(`  deletion requested for user ${ctx.user.id} (${mobile})\n`);
  return true;
});

route('POST', 'member/auth/refresh-token', (ctx) => {
  const rt = qStr(ctx, 'refreshToken');
  const r = rt && refreshTokens.get(rt);
  if (!r || r.expiresAt < Date.now() || !userById(r.userId)) {
    if (r) refreshTokens.delete(rt);
    fail(401, '登录已过期，请重新登录');
  }
  // Rotate both: the old pair stops working.
  refreshTokens.delete(rt);
  sessions.delete(r.accessToken);
  return issueTokens(r.userId);
});

// ---- Cases ----

route('GET', 'cases/matter/page', (ctx) => {
  const status = qStr(ctx, 'status');
  const title = qStr(ctx, 'title');
  const list = db.matters
    .filter((m) => m.userId === ctx.user.id)
    .filter((m) => !status || m.status === status)
    .filter((m) => !title || contains(m.title, title))
    .sort((a, b) => (b.createTime || 0) - (a.createTime || 0) || b.id - a.id);
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outMatter) };
});

route('GET', 'cases/matter/get', (ctx) => outMatter(ownMatter(ctx, qLong(ctx, 'id'))));

route('GET', 'cases/matter/detail-bootstrap', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return {
    matter: outMatter(m),
    proceedings: db.proceedings.filter((p) => p.matterId === m.id).sort(byIdAsc).map(outProceedingBrief),
    engagements: db.engagements.filter((e) => e.matterId === m.id).sort(byIdAsc).map(outEngagement),
    parties: db.matterParties.filter((p) => p.matterId === m.id).sort(byIdAsc).map(outMatterParty),
    tabCounts: tabCounts(m.id),
  };
});

route('GET', 'cases/matter/tab-counts', (ctx) => tabCounts(ownMatter(ctx, qLong(ctx, 'matterId')).id));

route('POST', 'cases/matter/create', (ctx) => {
  const b = ctx.body;
  const title = (bodyStr(b, 'title') || '').trim();
  if (!title) fail(400, '案件名称不能为空');
  let primaryClientName = (bodyStr(b, 'primaryClientName') || bodyStr(b, 'clientName') || '').trim() || null;
  const clientId = bodyLong(b, 'clientId', false);
  if (clientId != null) {
    const c = db.clients.find((x) => x.id === clientId && x.userId === ctx.user.id);
    if (!c) throw E.notFound('客户');
    primaryClientName = primaryClientName || c.name;
  }
  const m = {
    id: nextId(), userId: ctx.user.id, title,
    matterType: bodyStr(b, 'matterType'), causeName: bodyStr(b, 'causeName'),
    currentPhase: bodyStr(b, 'currentPhase'), status: 'ACTIVE', agencyStatus: bodyStr(b, 'agencyStatus'),
    subjectTotalAmount: bodyNum(b, 'subjectTotalAmount'), primaryClientName,
    courtName: bodyStr(b, 'courtName'), caseNo: bodyStr(b, 'caseNo'), filingDate: bodyDate(b, 'filingDate'),
    createTime: Date.now(),
  };
  db.matters.push(m);
  if (primaryClientName && !db.clients.some((c) => c.userId === ctx.user.id && c.name === primaryClientName)) {
    const company = /公司|集团|厂|事务所|中心|协会|银行|医院|学校|委员会/.test(primaryClientName);
    db.clients.push({ id: nextId(), userId: ctx.user.id, name: primaryClientName, clientType: company ? 'COMPANY' : 'NATURAL', mobile: null, createTime: Date.now() });
  }
  addActivity(m.id, 'MATTER_CREATED', `创建案件「${title}」`, 'MATTER', m.id);
  return m.id;
});

route('GET', 'cases/matter/status-counts', (ctx) => {
  const mine = db.matters.filter((m) => m.userId === ctx.user.id);
  return {
    total: mine.length,
    active: mine.filter((m) => m.status === 'ACTIVE').length,
    suspended: mine.filter((m) => m.status === 'SUSPENDED').length,
    closed: mine.filter((m) => m.status === 'CLOSED').length,
  };
});

route('GET', 'cases/client/page', (ctx) => {
  const name = qStr(ctx, 'name');
  const list = db.clients
    .filter((c) => c.userId === ctx.user.id)
    .filter((c) => !name || contains(c.name, name))
    .sort(byIdAsc);
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outClient) };
});

route('GET', 'cases/activity-log/recent', (ctx) => {
  const matterId = qLong(ctx, 'matterId', false);
  let list;
  if (matterId != null) {
    ownMatter(ctx, matterId);
    list = db.activityLogs.filter((a) => a.matterId === matterId);
  } else {
    const mine = new Set(db.matters.filter((m) => m.userId === ctx.user.id).map((m) => m.id));
    list = db.activityLogs.filter((a) => mine.has(a.matterId));
  }
  list = [...list].sort((a, b) => (b.lastOccurredAt || b.createTime || 0) - (a.lastOccurredAt || a.createTime || 0) || b.id - a.id);
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outActivity) };
});

route('GET', 'cases/document/list-by-matter', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return db.documents.filter((d) => d.matterId === m.id).sort(byIdAsc).map(outDocument);
});

route('GET', 'cases/document/versions', (ctx) => {
  const d = ownDocument(ctx, qLong(ctx, 'documentId'));
  const cv = currentVersion(d);
  return [...d.versions].sort((a, b) => (b.versionNo || 0) - (a.versionNo || 0) || b.id - a.id).map((v) => ({
    id: v.id, versionNo: nz(v.versionNo), versionStatus: nz(v.versionStatus), displayDate: nz(v.displayDate),
    isCurrent: !!cv && v.id === cv.id,
  }));
});

route('GET', 'cases/document/raw-text', (ctx) => {
  const d = ownDocument(ctx, qLong(ctx, 'id'));
  const versionId = qLong(ctx, 'versionId', false);
  const v = versionId == null ? currentVersion(d) : d.versions.find((x) => x.id === versionId);
  if (versionId != null && !v) throw E.notFound('版本');
  return { rawText: v ? nz(v.rawText) : null };
});

route('GET', 'cases/document/download-url', (ctx) => {
  const d = ownDocument(ctx, qLong(ctx, 'id'));
  const cv = currentVersion(d);
  const v = cv ? cv.id : 0;
  return { url: `${ctx.origin}/files/documents/${d.id}?v=${v}`, fileName: d.fileName || `${d.name}.pdf` };
});

route('GET', 'cases/document-type/options', () => db.documentTypes.map((g) => ({
  businessCategory: nz(g.businessCategory),
  options: (g.options || []).map((o) => ({ code: o.code, name: o.name })),
})));

route('GET', 'cases/evidence/list', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return db.evidence.filter((e) => e.matterId === m.id)
    .sort((a, b) => (a.sortOrder ?? 0) - (b.sortOrder ?? 0) || a.id - b.id).map(outEvidence);
});

route('GET', 'cases/proceeding/list-parties-by-matter', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  const procs = db.proceedings.filter((p) => p.matterId === m.id).sort(byIdAsc);
  const out = [];
  for (const p of procs) {
    for (const pp of db.proceedingParties.filter((x) => x.proceedingId === p.id).sort(byIdAsc)) {
      out.push({
        id: pp.id, proceedingId: p.id, proceedingType: nz(p.proceedingType), instanceLevel: nz(p.instanceLevel),
        partyId: nz(pp.partyId), partyName: nz(pp.partyName), partyType: nz(pp.partyType), role: nz(pp.role),
        lawyerName: nz(pp.lawyerName), lawFirm: nz(pp.lawFirm), lawyerPhone: nz(pp.lawyerPhone),
      });
    }
  }
  return out;
});

route('GET', 'cases/matter-party/list', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return db.matterParties.filter((p) => p.matterId === m.id).sort(byIdAsc).map(outMatterParty);
});

route('GET', 'cases/engagement/list', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return db.engagements.filter((e) => e.matterId === m.id).sort(byIdAsc).map(outEngagement);
});

route('GET', 'cases/engagement/get-detail', (ctx) => outEngagementDetail(ownEngagement(ctx, qLong(ctx, 'engagementId'))));

route('PUT', 'cases/engagement/update', (ctx) => {
  const b = ctx.body;
  const id = bodyLong(b, 'id', false);
  if (id == null) fail(400, '委托编号不能为空');
  const e = ownEngagement(ctx, id);
  const clientId = bodyLong(b, 'clientId', true);
  const matterId = bodyLong(b, 'matterId', true);
  const engagementType = (bodyStr(b, 'engagementType') || '').trim();
  if (!engagementType) fail(400, '委托类型不能为空');
  if (!db.clients.some((c) => c.id === clientId && c.userId === ctx.user.id)) throw E.notFound('客户');
  ownMatter(ctx, matterId);
  const feeAmount = bodyInt(b, 'feeAmount');
  if (feeAmount != null && feeAmount < 0) fail(400, '费用金额不能为负数');
  e.clientId = clientId;
  e.matterId = matterId;
  e.engagementType = engagementType;
  e.scopeDescription = bodyStr(b, 'scopeDescription');
  e.feeType = bodyStr(b, 'feeType');
  e.feeAmount = feeAmount;
  // The engagement's fee is the current term's fee: keep the ACTIVE term in step.
  const ct = e.terms.find((t) => t.status === 'ACTIVE');
  if (ct) {
    if (e.feeType != null) ct.feeType = e.feeType;
    if (e.feeAmount != null) ct.feeAmount = e.feeAmount;
    if (e.scopeDescription != null) ct.scopeDescription = e.scopeDescription;
  }
  addActivity(e.matterId, 'ENGAGEMENT_UPDATED', '更新委托信息', 'ENGAGEMENT', e.id);
  return true;
});

route('POST', 'cases/engagement/renew', (ctx) => {
  const b = ctx.body;
  const e = ownEngagement(ctx, bodyLong(b, 'engagementId', true));
  if (e.status !== 'ACTIVE') fail(1020, '仅进行中的委托可以续约');
  const prev = currentTerm(e);
  const feeAmount = bodyInt(b, 'feeAmount');
  if (feeAmount != null && feeAmount < 0) fail(400, '费用金额不能为负数');
  const signDate = bodyDate(b, 'signDate') || fmtDate(new Date());
  const startDate = bodyDate(b, 'startDate') || signDate;
  const endDate = bodyDate(b, 'endDate');
  if (endDate && endDate < startDate) fail(400, '结束日期不能早于开始日期');
  let proceedingIds = [];
  if (Array.isArray(b.proceedingIds)) {
    proceedingIds = b.proceedingIds.map(Number);
    for (const pid of proceedingIds) {
      if (!db.proceedings.some((p) => p.id === pid && p.matterId === e.matterId)) fail(400, '所选程序不属于该案件');
    }
  } else if (b.proceedingIds != null) {
    fail(400, 'proceedingIds 格式不正确');
  }
  for (const t of e.terms) {
    if (t.status !== 'ACTIVE') continue;
    t.status = 'ENDED';
    t._endDateBeforeRenew = nz(t.endDate);
    if (!t.endDate || t.endDate >= startDate) t.endDate = addDays(startDate, -1);
  }
  const seq = e.terms.reduce((mx, t) => Math.max(mx, t.seq || 0), 0) + 1;
  const term = {
    id: nextId(), seq,
    feeType: bodyStr(b, 'feeType') ?? (prev ? prev.feeType : e.feeType),
    feeAmount: feeAmount ?? 0,
    signDate, startDate, endDate,
    scopeDescription: bodyStr(b, 'scopeDescription') ?? null,
    status: 'ACTIVE', proceedingIds,
  };
  e.terms.push(term);
  for (const pid of proceedingIds) if (!e.proceedingIds.includes(pid)) e.proceedingIds.push(pid);
  e.feeType = term.feeType;
  e.feeAmount = term.feeAmount;
  addActivity(e.matterId, 'ENGAGEMENT_RENEWED', `委托续约第 ${seq} 期，费用 ${term.feeAmount} 元`, 'ENGAGEMENT_TERM', term.id);
  return term.id;
});

route('DELETE', 'cases/engagement-term/delete', (ctx) => {
  const id = qLong(ctx, 'id');
  const e = db.engagements.find((x) => x.terms.some((t) => t.id === id));
  if (!e) throw E.notFound('收费条款');
  ownMatterOr(ctx, e.matterId, '收费条款');
  const term = e.terms.find((t) => t.id === id);
  e.terms = e.terms.filter((t) => t.id !== id);
  for (const p of db.payments) if (p.termId === id) p.termId = null; // payments stay with the engagement
  // Deleting the ACTIVE term of an ACTIVE engagement undoes that renewal: the latest ended term is current again.
  if (term.status === 'ACTIVE' && e.status === 'ACTIVE' && !e.terms.some((t) => t.status === 'ACTIVE')) {
    const latest = [...e.terms].sort((a, b) => (b.seq || 0) - (a.seq || 0))[0];
    if (latest && latest.status === 'ENDED') {
      latest.status = 'ACTIVE';
      if (latest._endDateBeforeRenew !== undefined) latest.endDate = latest._endDateBeforeRenew;
      delete latest._endDateBeforeRenew;
    }
  }
  const ct = currentTerm(e);
  if (ct) { e.feeType = ct.feeType; e.feeAmount = ct.feeAmount; }
  addActivity(e.matterId, 'ENGAGEMENT_TERM_DELETED', `删除第 ${term.seq} 期收费条款`, 'ENGAGEMENT', e.id);
  return true;
});

route('GET', 'cases/payment/page', (ctx) => {
  const e = ownEngagement(ctx, qLong(ctx, 'engagementId'));
  const list = db.payments.filter((p) => p.engagementId === e.id)
    .sort((a, b) => ((b.paymentDate || '') < (a.paymentDate || '') ? -1 : (b.paymentDate || '') > (a.paymentDate || '') ? 1 : b.id - a.id));
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outPayment) };
});

// ---- Workflow ----

route('GET', 'workflow/workflow-task/page', (ctx) => {
  const status = qLong(ctx, 'status', false);
  const statusNotEqual = qLong(ctx, 'statusNotEqual', false);
  const priority = qStr(ctx, 'priority');
  const dueDateStart = qDate(ctx, 'dueDateStart');
  const dueDateEnd = qDate(ctx, 'dueDateEnd');
  const matterId = qLong(ctx, 'matterId', false);
  const title = qStr(ctx, 'title');
  const origin = qStr(ctx, 'origin');
  const taskType = qStr(ctx, 'taskType');
  const list = sortTasks(db.tasks.filter((t) => t.userId === ctx.user.id
    && (status == null || t.status === status)
    && (statusNotEqual == null || t.status !== statusNotEqual)
    && (!priority || t.priority === priority)
    && (!dueDateStart || (t.dueDate && t.dueDate >= dueDateStart))
    && (!dueDateEnd || (t.dueDate && t.dueDate <= dueDateEnd))
    && (matterId == null || t.matterId === matterId)
    && (!title || contains(t.title, title))
    && (!origin || t.origin === origin)
    && (!taskType || t.taskType === taskType)));
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outTask) };
});

route('GET', 'workflow/workflow-task/get', (ctx) => outTask(ownTask(ctx, qLong(ctx, 'id'))));

function readTaskFields(ctx, b) {
  const matterId = bodyLong(b, 'matterId', false);
  if (matterId != null) ownMatter(ctx, matterId);
  const remind = bodyInt(b, 'remindMinutesBefore');
  if (remind != null && remind < 0) fail(400, '提醒时间不能为负数');
  return {
    matterId,
    dueDate: bodyDate(b, 'dueDate'),
    dueTime: bodyTime(b, 'dueTime'),
    priority: bodyStr(b, 'priority'),
    description: bodyStr(b, 'remark'),
    locationText: bodyStr(b, 'locationText'),
    locationRegionCode: bodyStr(b, 'locationRegionCode'),
    locationLat: bodyNum(b, 'locationLat'),
    locationLng: bodyNum(b, 'locationLng'),
    remindMinutesBefore: remind,
  };
}

route('POST', 'workflow/workflow-task/create', (ctx) => {
  const b = ctx.body;
  const title = (bodyStr(b, 'title') || '').trim();
  if (!title) fail(400, '标题不能为空');
  const t = {
    id: nextId(), userId: ctx.user.id, title, status: 0, origin: 'MANUAL',
    taskType: (bodyStr(b, 'taskType') || '').trim() || 'TODO',
    ...readTaskFields(ctx, b), createTime: Date.now(),
  };
  db.tasks.push(t);
  const what = t.taskType === 'CALENDAR_EVENT' ? '日程' : '待办';
  addActivity(t.matterId, 'TASK_CREATED', `新建${what}「${t.title}」`, 'TASK', t.id);
  return t.id;
});

route('PUT', 'workflow/workflow-task/update', (ctx) => {
  const b = ctx.body;
  const t = ownTask(ctx, bodyLong(b, 'id', true));
  const title = bodyStr(b, 'title');
  if (title !== null && !title.trim()) fail(400, '标题不能为空');
  // Full replace: kotlinx leaves out keys equal to their default, so a missing key means null.
  Object.assign(t, readTaskFields(ctx, b));
  if (title !== null) t.title = title.trim();
  const taskType = (bodyStr(b, 'taskType') || '').trim();
  if (taskType) t.taskType = taskType;
  addActivity(t.matterId, 'TASK_UPDATED', `更新待办「${t.title}」`, 'TASK', t.id);
  return true;
});

route('DELETE', 'workflow/workflow-task/delete', (ctx) => {
  const t = ownTask(ctx, qLong(ctx, 'id'));
  db.tasks = db.tasks.filter((x) => x !== t);
  for (const i of db.insights) if (i.taskId === t.id) i.taskId = null;
  addActivity(t.matterId, 'TASK_DELETED', `删除待办「${t.title}」`, 'TASK', t.id);
  return true;
});

route('POST', 'workflow/workflow-task/complete-task', (ctx) => {
  const t = ownTask(ctx, qLong(ctx, 'id'));
  if (t.status !== 2) {
    t.status = 2;
    addActivity(t.matterId, 'TASK_COMPLETED', `完成待办「${t.title}」`, 'TASK', t.id);
  }
  return true;
});

route('POST', 'workflow/workflow-task/reopen-task', (ctx) => {
  const t = ownTask(ctx, qLong(ctx, 'id'));
  if (t.status === 2) {
    t.status = 0;
    addActivity(t.matterId, 'TASK_REOPENED', `恢复待办「${t.title}」`, 'TASK', t.id);
  }
  return true;
});

route('GET', 'workflow/calendar/list', (ctx) => {
  const start = qDate(ctx, 'startDate');
  const end = qDate(ctx, 'endDate');
  if (start && end && end < start) fail(400, '结束日期不能早于开始日期');
  const inRange = (d) => !!d && (!start || d >= start) && (!end || d <= end);
  const items = [];
  for (const t of db.tasks) {
    if (t.userId !== ctx.user.id || !inRange(t.dueDate)) continue;
    items.push({
      id: t.id, title: t.title || '', date: t.dueDate, dueTime: nz(t.dueTime), description: nz(t.description),
      sourceType: 'TASK', taskType: nz(t.taskType), matterId: nz(t.matterId), matterTitle: matterTitle(t.matterId),
      locationText: nz(t.locationText), status: t.status,
    });
  }
  for (const d of db.deadlines) {
    if (d.userId !== ctx.user.id || !inRange(d.date)) continue;
    items.push({
      id: d.id, title: d.title || '', date: d.date, dueTime: nz(d.dueTime), description: nz(d.description),
      sourceType: 'DEADLINE', taskType: null, matterId: nz(d.matterId), matterTitle: matterTitle(d.matterId),
      locationText: nz(d.locationText), status: nz(d.status),
    });
  }
  return items.sort((a, b) => (a.date < b.date ? -1 : a.date > b.date ? 1 : 0)
    || ((a.dueTime || '') < (b.dueTime || '') ? -1 : (a.dueTime || '') > (b.dueTime || '') ? 1 : 0)
    || (a.sourceType === b.sourceType ? a.id - b.id : a.sourceType === 'DEADLINE' ? -1 : 1));
});

route('GET', 'workflow/insight/list-by-matter', (ctx) => {
  const m = ownMatter(ctx, qLong(ctx, 'matterId'));
  return db.insights.filter((i) => i.matterId === m.id)
    .sort((a, b) => (b.createTime || 0) - (a.createTime || 0) || b.id - a.id).map(outInsight);
});

route('POST', 'workflow/insight/adopt', (ctx) => {
  const i = ownInsight(ctx, qLong(ctx, 'id'));
  if (i.status !== 0) fail(1010, '该洞察已处理');
  const dueDate = typeof i.expiredAt === 'string' && isValidDate(i.expiredAt.slice(0, 10)) ? i.expiredAt.slice(0, 10) : null;
  const t = {
    id: nextId(), userId: ctx.user.id, title: i.title || '洞察待办', description: nz(i.description), dueDate,
    dueTime: null, status: 0, priority: i.severity === 'HIGH' ? 'HIGH' : 'MEDIUM', origin: 'INSIGHT',
    matterId: i.matterId, taskType: 'TODO', createTime: Date.now(),
  };
  db.tasks.push(t);
  i.status = 1;
  i.taskId = t.id;
  i.resolvedAt = Date.now();
  addActivity(i.matterId, 'INSIGHT_ADOPTED', `采纳洞察「${i.title}」并转为待办`, 'TASK', t.id);
  return t.id;
});

route('POST', 'workflow/insight/dismiss', (ctx) => {
  const i = ownInsight(ctx, qLong(ctx, 'id'));
  if (i.status !== 0) fail(1010, '该洞察已处理');
  i.status = 2;
  i.resolvedAt = Date.now();
  addActivity(i.matterId, 'INSIGHT_DISMISSED', `忽略洞察「${i.title}」`, 'INSIGHT', i.id);
  return true;
});

// ---- System ----

route('GET', 'system/notification/page', (ctx) => {
  const type = qStr(ctx, 'type');
  const list = db.notifications.filter((n) => n.userId === ctx.user.id && (!type || n.type === type))
    .sort((a, b) => ((b.time || '') < (a.time || '') ? -1 : (b.time || '') > (a.time || '') ? 1 : b.id - a.id));
  const p = page(ctx, list);
  return { total: p.total, list: p.list.map(outNotification) };
});

route('GET', 'system/notification/get-unread-count', (ctx) =>
  db.notifications.filter((n) => n.userId === ctx.user.id && !n.isRead).length);

route('PUT', 'system/notification/read-all', (ctx) => {
  let n = 0;
  for (const x of db.notifications) if (x.userId === ctx.user.id && !x.isRead) { x.isRead = true; n++; }
  return n;
});

route('POST', 'system/push/device/register', (ctx) => {
  const b = ctx.body;
  const clientId = (bodyStr(b, 'clientId') || '').trim();
  if (!clientId) fail(400, 'clientId 不能为空');
  const deviceType = bodyInt(b, 'deviceType') ?? 2;
  pushDevices.set(clientId, {
    clientId, userId: ctx.user.id, deviceType, deviceName: bodyStr(b, 'deviceName'),
    deviceToken: bodyStr(b, 'deviceToken'), registeredAt: Date.now(),
  });
  process.stderr.write(`  push device ${clientId} -> user ${ctx.user.id}\n`);
  return true;
});

route('DELETE', 'system/push/device/unregister', (ctx) => {
  const clientId = qStr(ctx, 'clientId');
  if (!clientId) fail(400, 'clientId 不能为空');
  const d = pushDevices.get(clientId);
  if (d && d.userId === ctx.user.id) { pushDevices.delete(clientId); return true; }
  return false;
});

// ---------------------------------------------------------------------------------------------
// Outside app-api: document files, app update, a read-only debug view
// ---------------------------------------------------------------------------------------------

function pdfEscape(s) { return s.replace(/[\\()]/g, (c) => `\\${c}`); }
/** A tiny valid one-page PDF with ASCII lines (the stand-in has no CJK font to embed). */
function makePdf(lines) {
  const content = ['BT', '/F1 12 Tf', '72 760 Td', '16 TL']
    .concat(lines.map((l) => `(${pdfEscape(l)}) Tj T*`)).concat(['ET']).join('\n');
  const objs = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${Buffer.byteLength(content, 'latin1')} >>\nstream\n${content}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let out = '%PDF-1.4\n';
  const offsets = [];
  objs.forEach((o, i) => { offsets.push(Buffer.byteLength(out, 'latin1')); out += `${i + 1} 0 obj\n${o}\nendobj\n`; });
  const xref = Buffer.byteLength(out, 'latin1');
  out += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n`;
  offsets.forEach((off) => { out += `${pad(off, 10)} 00000 n \n`; });
  out += `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

function documentFile(d) {
  const fileName = d.fileName || `${d.name}.pdf`;
  const cv = currentVersion(d);
  if (/\.pdf$/i.test(fileName)) {
    return {
      type: 'application/pdf',
      bytes: makePdf([`Stand-in document #${d.id}`, `Version ${cv ? cv.versionNo : 1}`,
        `Matter #${d.matterId}`, 'The extracted text is served by cases/document/raw-text.']),
    };
  }
  const text = d.fileContent || (cv && cv.rawText) || '';
  return { type: 'text/plain; charset=utf-8', bytes: Buffer.from(text, 'utf8') };
}

function manifest(origin) {
  const a = { ...(db.appUpdate.android || {}) };
  if (OPTS.latestVersionCode != null) a.latestVersionCode = OPTS.latestVersionCode;
  if (OPTS.latestVersionName != null) a.latestVersionName = OPTS.latestVersionName;
  if (OPTS.minSupportedVersionCode != null) a.minSupportedVersionCode = OPTS.minSupportedVersionCode;
  const apkUrl = a.apkUrl || '/app-update/app.apk';
  const out = {
    android: {
      latestVersionCode: a.latestVersionCode ?? 1,
      latestVersionName: a.latestVersionName || '1.0.0',
      apkUrl: /^https?:\/\//.test(apkUrl) ? apkUrl : `${origin}${apkUrl.startsWith('/') ? '' : '/'}${apkUrl}`,
      releaseNotes: a.releaseNotes || '',
      minSupportedVersionCode: a.minSupportedVersionCode ?? 0,
    },
  };
  if (db.appUpdate.ios) out.ios = db.appUpdate.ios;
  return out;
}
function apkPath() {
  const u = (db.appUpdate.android || {}).apkUrl || '/app-update/app.apk';
  if (/^https?:\/\//.test(u)) return null;
  return u.startsWith('/') ? u : `/${u}`;
}
let apkBytesCache = null;
function apkBytes() {
  if (apkBytesCache) return apkBytesCache;
  const size = Math.max(64, Number((db.appUpdate.android || {}).apkSize) || 65536);
  const b = Buffer.alloc(size);
  b.write('PK\u0003\u0004', 0, 'latin1'); // looks like a zip; it's not a real APK
  for (let i = 4; i < size; i++) b[i] = (i * 31 + 7) & 0xff;
  apkBytesCache = b;
  return b;
}

// ---------------------------------------------------------------------------------------------
// HTTP plumbing
// ---------------------------------------------------------------------------------------------

function send(res, status, headers, body) {
  res.writeHead(status, { 'Content-Length': body.length, ...headers });
  res.end(res.req.method === 'HEAD' ? undefined : body);
}
function sendJson(res, obj, status = 200) {
  send(res, status, { 'Content-Type': 'application/json; charset=utf-8' }, Buffer.from(JSON.stringify(obj), 'utf8'));
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > 2 * 1024 * 1024) { reject(new ApiError(413, '请求体过大')); req.destroy(); return; }
      chunks.push(c);
    });
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
    req.on('error', reject);
  });
}

function bearer(req) {
  const h = req.headers.authorization || '';
  const m = /^Bearer\s+(.+)$/i.exec(h.trim());
  return m ? m[1].trim() : null;
}

async function handleApi(req, res, apiPath, url, origin) {
  const key = `${req.method} ${apiPath}`;
  const fn = routes.get(key);
  if (!fn) {
    const known = ['GET', 'POST', 'PUT', 'DELETE'].some((m) => routes.has(`${m} ${apiPath}`));
    return known ? { code: 405, msg: `不支持 ${req.method} 请求` } : { code: 404, msg: '接口不存在' };
  }
  const ctx = { req, query: url.searchParams, body: {}, origin, user: null, token: null };
  if (!OPEN.has(apiPath)) {
    const token = bearer(req);
    const s = token && sessions.get(token);
    if (!s) return UNAUTHORIZED;
    if (s.expiresAt < Date.now()) { sessions.delete(token); return UNAUTHORIZED; }
    const user = userById(s.userId);
    if (!user) return UNAUTHORIZED;
    ctx.user = user;
    ctx.token = token;
  }
  if (req.method === 'POST' || req.method === 'PUT' || req.method === 'DELETE') {
    const raw = await readBody(req);
    if (raw.trim()) {
      try { ctx.body = JSON.parse(raw); } catch { return { code: 400, msg: '请求体不是合法的 JSON' }; }
      if (!ctx.body || typeof ctx.body !== 'object' || Array.isArray(ctx.body)) return { code: 400, msg: '请求体应为 JSON 对象' };
    }
  }
  const data = fn(ctx);
  return { code: 0, data: data === undefined ? null : data, msg: '' };
}

const server = http.createServer(async (req, res) => {
  const started = Date.now();
  const host = req.headers.host || `127.0.0.1:${server.address().port}`;
  const origin = `http://${host}`;
  let url;
  try { url = new URL(req.url, origin); } catch { url = new URL('/', origin); }
  const p = url.pathname;
  let note = '';
  try {
    const i = p.indexOf('/app-api/');
    if (i >= 0) {
      const apiPath = p.slice(i + '/app-api/'.length).replace(/\/+$/, '');
      let out;
      try {
        out = await handleApi(req, res, apiPath, url, origin);
      } catch (e) {
        if (e instanceof ApiError) out = { code: e.code, msg: e.message };
        else { process.stderr.write(`  ! ${e.stack}\n`); out = { code: 500, msg: '服务器内部错误' }; }
      }
      note = `code=${out.code}${out.code ? ` ${out.msg}` : ''}`;
      sendJson(res, out);
    } else if ((req.method === 'GET' || req.method === 'HEAD') && p.endsWith('/app-update/manifest.json')) {
      note = 'manifest';
      sendJson(res, manifest(origin));
    } else if ((req.method === 'GET' || req.method === 'HEAD') && apkPath() && p === apkPath()) {
      const b = apkBytes();
      note = `apk ${b.length} bytes`;
      send(res, 200, { 'Content-Type': 'application/vnd.android.package-archive' }, b);
    } else if ((req.method === 'GET' || req.method === 'HEAD') && /^\/files\/documents\/\d+$/.test(p)) {
      const d = db.documents.find((x) => x.id === Number(p.split('/').pop()));
      if (!d) { note = 'no such file'; send(res, 404, { 'Content-Type': 'text/plain' }, Buffer.from('not found')); }
      else {
        const f = documentFile(d);
        note = `file ${f.bytes.length} bytes`;
        send(res, 200, {
          'Content-Type': f.type,
          'Content-Disposition': `attachment; filename*=UTF-8''${encodeURIComponent(d.fileName || `${d.name}.pdf`)}`,
        }, f.bytes);
      }
    } else if (req.method === 'GET' && p === '/__stub/state') {
      // Read-only peek for tests: who is bound to which push client id, how many sessions are live.
      sendJson(res, {
        users: db.users.map((u) => ({ id: u.id, mobile: u.mobile, nickname: u.nickname })),
        pushDevices: [...pushDevices.values()],
        sessions: sessions.size,
      });
    } else {
      note = 'not found';
      send(res, 404, { 'Content-Type': 'text/plain; charset=utf-8' }, Buffer.from('not found'));
    }
  } catch (e) {
    process.stderr.write(`  ! ${e.stack}\n`);
    if (!res.headersSent) sendJson(res, { code: 500, msg: '服务器内部错误' }, 500);
  }
  process.stderr.write(`${new Date().toISOString()} ${req.method} ${p}${url.search} -> ${note} (${Date.now() - started} ms)\n`);
});

server.on('error', (e) => {
  process.stderr.write(`server error: ${e.message}\n`);
  process.exit(1);
});
server.listen(OPTS.port, OPTS.host, () => {
  process.stdout.write(`LISTENING ${server.address().port}\n`);
  process.stderr.write(`stand-in backend on http://${OPTS.host}:${server.address().port}/app-api/ `
    + `(seed ${OPTS.seed}, today ${fmtDate(TODAY)}, token ttl ${OPTS.tokenTtl}s)\n`);
});

const stop = () => { server.close(() => process.exit(0)); server.closeAllConnections(); };
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
