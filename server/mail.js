// Stand-in for a mail service: parse-server hands it each mail (password reset,
// verification) and it appends the mail to a file instead of sending it.
const fs = require('fs');
const path = require('path');

module.exports = function (options) {
  const file = path.resolve(__dirname, options.file);
  return {
    sendMail(mail) {
      fs.mkdirSync(path.dirname(file), { recursive: true });
      fs.appendFileSync(file, `To: ${mail.to}\nSubject: ${mail.subject}\n\n${mail.text}\n\n`);
      return Promise.resolve();
    },
  };
};
