// Loads seed.json with the master key when the database has no Category yet: the classes that an
// administrator fills and the app only reads (Category, SodaApp, Message).
const fs = require('fs');
const path = require('path');

const url = 'http://127.0.0.1:1337/parse';
const headers = { 'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID', 'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY };

async function call(method, route, body, type) {
  const res = await fetch(url + route, {
    method, body: type ? body : JSON.stringify(body),
    headers: { ...headers, 'Content-Type': type || 'application/json' },
  });
  if (!res.ok) throw new Error(method + ' ' + route + ': ' + res.status + ' ' + (await res.text()));
  return res.json();
}

async function file(name) {
  const f = await call('POST', '/files/' + name, fs.readFileSync(path.join(__dirname, name)), 'image/png');
  return { __type: 'File', name: f.name, url: f.url };
}

async function main() {
  const found = await call('GET', '/classes/Category?limit=1');
  if (found.results.length > 0) return;
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  const categories = {};
  for (const { key, ...fields } of seed.Category) {
    categories[key] = (await call('POST', '/classes/Category', fields)).objectId;
  }
  for (const app of seed.SodaApp) {
    app.category = { __type: 'Pointer', className: 'Category', objectId: categories[app.category] };
    app.thumbnail = await file(app.thumbnail);
    await call('POST', '/classes/SodaApp', app);
  }
  for (const msg of seed.Message) {
    if (msg.image) msg.image = await file(msg.image);
    await call('POST', '/classes/Message', msg);
  }
  console.log('seeded', seed.Category.length, 'categories,', seed.SodaApp.length, 'apps,', seed.Message.length, 'messages');
}

main().catch((e) => { console.error(e); process.exit(1); });
