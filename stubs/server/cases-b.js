'use strict';
// Documents (17-21), engagements and payments (25-30), insights (39-41), and the original files
// that download-url points at. register(route, ctx): route(method, path, handler) with
// handler({query, body, host, user}) -> data; a thrown Error with .code gives {code, msg}.
// ctx: {db, nextId(), log(matterId, activityType, summary, refType, refId), now()}.

function fail(msg) { const e = new Error(msg); e.code = 500; return e; }

module.exports = function register(route, ctx) {
  const { db } = ctx;
  const num = (v) => (v == null || v === '' ? null : Number(v));
  const doc = (id) => { const d = db.documents.find((x) => x.id === num(id)); if (!d) throw fail('文书不存在'); return d; };
  const current = (d) => d.versions.reduce((a, v) => (!a || v.versionNo > a.versionNo ? v : a), null);

  route('GET', 'cases/document/list-by-matter', ({ query }) => db.documents
    .filter((d) => d.matterId === num(query.matterId))
    .map((d) => ({ id: d.id, name: d.name, businessCategory: d.businessCategory, authorship: d.authorship,
      documentType: d.documentType, currentVersionNo: (current(d) || {}).versionNo, previewKind: d.previewKind })));
  route('GET', 'cases/document/versions', ({ query }) => {
    const d = doc(query.documentId); const cur = current(d);
    return d.versions.slice().sort((a, b) => b.versionNo - a.versionNo).map((v) => ({ id: v.id, versionNo: v.versionNo,
      versionStatus: v.versionStatus, displayDate: v.displayDate, isCurrent: v === cur }));
  });
  route('GET', 'cases/document/raw-text', ({ query }) => {
    const d = doc(query.id);
    const v = query.versionId ? d.versions.find((x) => x.id === num(query.versionId)) : current(d);
    if (!v) throw fail('版本不存在');
    return { rawText: v.rawText || '' };
  });
  route('GET', 'cases/document/download-url', ({ query, host }) => {
    const d = doc(query.id);
    return { url: `http://${host}/files/documents/${d.id}`, fileName: d.fileName || null };
  });
  // The original's bytes: the current version's text (no auth, as FileDownloader sends none).
  route('RAW', /^\/files\/documents\/(\d+)$/, (m) => Buffer.from(current(doc(m[1])).rawText || '', 'utf8'));
  route('GET', 'cases/document-type/options', () => db.documentTypes);

  const eng = (id) => { const e = db.engagements.find((x) => x.id === num(id)); if (!e) throw fail('委托不存在'); return e; };
  const linked = (ids) => (ids || []).map((pid) => db.proceedings.find((p) => p.id === pid)).filter(Boolean)
    .map((p) => ({ proceedingId: p.id, proceedingType: p.proceedingType, courtName: p.courtName, status: p.status }));
  const received = (pred) => db.payments.filter(pred).reduce((s, p) => s + (p.amount || 0), 0);
  const term = (e, t) => ({ id: t.id, seq: t.seq, feeType: t.feeType, feeAmount: t.feeAmount, signDate: t.signDate,
    startDate: t.startDate, endDate: t.endDate, scopeDescription: t.scopeDescription, status: t.status,
    linkedProceedings: linked(t.proceedingIds), receivable: t.feeAmount || 0, received: received((p) => p.termId === t.id) });
  const entry = (e) => {
    const { terms, proceedingIds, userId, ...rest } = e;
    const t = (terms || []).find((x) => x.status === 'ACTIVE') || (terms || [])[terms.length - 1];
    return { ...rest, currentTerm: t ? term(e, t) : null };
  };
  route('GET', 'cases/engagement/list', ({ query }) => db.engagements.filter((e) => e.matterId === num(query.matterId)).map(entry));
  route('GET', 'cases/engagement/get-detail', ({ query }) => {
    const e = eng(query.engagementId); const terms = (e.terms || []).map((t) => term(e, t));
    const totalReceivable = terms.reduce((s, t) => s + t.receivable, 0);
    const totalReceived = received((p) => p.engagementId === e.id);
    const { currentTerm, ...rest } = entry(e);
    return { ...rest, userId: e.userId, linkedProceedings: linked(e.proceedingIds), terms,
      financeSummary: { totalReceivable, totalReceived, totalPending: totalReceivable - totalReceived } };
  });
  route('PUT', 'cases/engagement/update', ({ body }) => {
    const e = eng(body.id);
    for (const k of ['clientId', 'matterId', 'engagementType', 'scopeDescription', 'feeType', 'feeAmount']) e[k] = body[k] ?? null;
    ctx.log(e.matterId, 'ENGAGEMENT_UPDATED', '更新委托信息', 'ENGAGEMENT', e.id);
    return true;
  });
  route('POST', 'cases/engagement/renew', ({ body }) => {
    const e = eng(body.engagementId);
    if (e.status !== 'ACTIVE') throw fail('仅进行中的委托可续约');
    e.terms = e.terms || [];
    e.terms.filter((t) => t.status === 'ACTIVE').forEach((t) => { t.status = 'ENDED'; });
    const t = { id: ctx.nextId(), seq: e.terms.reduce((m, x) => Math.max(m, x.seq || 0), 0) + 1,
      feeType: body.feeType ?? e.feeType, feeAmount: body.feeAmount ?? null, signDate: body.signDate ?? null,
      startDate: body.startDate ?? null, endDate: body.endDate ?? null, scopeDescription: body.scopeDescription ?? null,
      status: 'ACTIVE', proceedingIds: body.proceedingIds || [] };
    e.terms.push(t);
    ctx.log(e.matterId, 'ENGAGEMENT_RENEWED', `委托续约第 ${t.seq} 期`, 'ENGAGEMENT', e.id);
    return t.id;
  });
  route('DELETE', 'cases/engagement-term/delete', ({ query }) => {
    const e = db.engagements.find((x) => (x.terms || []).some((t) => t.id === num(query.id)));
    if (!e) throw fail('签约期不存在');
    e.terms = e.terms.filter((t) => t.id !== num(query.id));
    return true;
  });
  route('GET', 'cases/payment/page', ({ query }) => {
    const all = db.payments.filter((p) => p.engagementId === num(query.engagementId)).sort((a, b) => a.id - b.id);
    const no = Number(query.pageNo || 1); const size = Number(query.pageSize || 20);
    return { total: all.length, list: all.slice((no - 1) * size, no * size).map(({ termId, ...p }) => p) };
  });

  route('GET', 'workflow/insight/list-by-matter', ({ query }) => db.insights.filter((i) => i.matterId === num(query.matterId)));
  const pending = (id) => {
    const i = db.insights.find((x) => x.id === num(id));
    if (!i) throw fail('洞察不存在');
    if (i.status !== 0) throw fail('该洞察已处理');
    return i;
  };
  route('POST', 'workflow/insight/adopt', ({ query, user }) => {
    const i = pending(query.id);
    const task = { id: ctx.nextId(), userId: user.id, title: i.title, description: i.description, status: 0,
      priority: i.severity || 'MEDIUM', origin: 'INSIGHT', taskType: 'TODO', matterId: i.matterId,
      dueDate: i.expiredAt || null, createTime: ctx.now() };
    db.tasks.push(task);
    Object.assign(i, { status: 1, taskId: task.id, resolvedAt: ctx.now() });
    ctx.log(i.matterId, 'INSIGHT_ADOPTED', `采纳洞察「${i.title}」`, 'TASK', task.id);
    return task.id;
  });
  route('POST', 'workflow/insight/dismiss', ({ query }) => {
    const i = pending(query.id);
    Object.assign(i, { status: 2, resolvedAt: ctx.now() });
    ctx.log(i.matterId, 'INSIGHT_DISMISSED', `忽略洞察「${i.title}」`, 'INSIGHT', i.id);
    return true;
  });
};
