// The Parse Server that the Funpicty app uses, on 127.0.0.1:1337/parse over a local PostgreSQL.
// Started by start.sh, in the folder where its files (./files) and logs are kept.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const url = 'http://127.0.0.1:1337/parse';
ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY,
  databaseURI: process.env.PARSE_DATABASE_URI,
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: url,
  publicServerURL: url,
  filesAdapter: new FSFilesAdapter(),
  logsFolder: path.resolve('logs'),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
});
