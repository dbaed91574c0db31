// Shared by the question pages (exercise, papers, analytical, table).
var dir;   // the image cache folder that init() was given, if any

// Question text with its [img]path[/img]--> images: from the cache folder when given, else from the image host.
function show(el, text) {
  el.innerHTML = '';
  var parts = String(text || '').split(/\[img\](.+?)\[\/img\]-->/);
  for (var i = 0; i < parts.length; i++) {
    if (i % 2 == 0) { el.appendChild(document.createTextNode(parts[i])); continue; }
    var img = document.createElement('img');
    img.src = dir ? 'file://' + dir + parts[i]
        : 'http://oss.example/questions/' + (parts[i].charCodeAt(0) + parts[i].charCodeAt(1)) % 8 + '/' + parts[i];
    el.appendChild(img);
  }
}

function fsize_change(size) { document.body.style.fontSize = [16, 19, 22][Math.max(1, Math.min(3, size)) - 1] + 'px'; }
function nightMode() { document.body.className = 'night'; }
