// Starts parse-server with the settings in config.json.
const path = require('path');
const { ParseServer } = require('parse-server');
const config = require('./config.json');

config.emailAdapter.module = path.join(__dirname, config.emailAdapter.module);
ParseServer.startApp(config);
